package com.example

import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun startsAndShowsLogin() {
        login("dana", "dana-pass")
        println(compose.onRoot().printToString())
    }
}
