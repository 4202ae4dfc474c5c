package com.example

import android.app.Application
import android.content.Context
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.SemanticsMatcher
import androidx.test.core.app.ApplicationProvider
import backend.StandInBackend
import com.example.model.ClientUser
import com.example.network.NetworkClient
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts MainActivity as Android would, pointed through the server-URL setting at the backend
 * stand-in, which holds the seeded admin, one client and nothing else at each test's start.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Application get() = ApplicationProvider.getApplicationContext()
    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() = resetBackend(app) { prepareBackend() }
    }).around(compose)

    /** What a test adds to the backend before the app starts. */
    open fun prepareBackend() {}

    fun waitFor(matcher: SemanticsMatcher, timeoutMillis: Long = 10_000) =
        compose.waitUntil(timeoutMillis) { compose.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

    /** Passes the splash and logs in through the login screen, then waits for the bottom bar. */
    fun login(clientId: String, password: String) {
        waitForTag("login_button")
        compose.onNodeWithTag("login_client_id").performTextInput(clientId)
        compose.onNodeWithTag("login_password").performTextInput(password)
        compose.onNodeWithTag("login_button").performClick()
        waitForTag("nav_logout")
    }

    fun waitForText(text: String, substring: Boolean = false) = waitFor(hasText(text, substring = substring))
    fun waitForTag(tag: String) = waitFor(hasTestTag(tag))

    companion object {
        val backend = StandInBackend()
        val backendUrl = backend.start()
        val ADMIN = ClientUser(id = "usr_admin", clientId = "admin", password = "admin", name = "Alex Carter", isAdmin = true)
        /** Leaves the stand-in with the two accounts and what [prepare] adds, and points the app at it. */
        fun resetBackend(app: Application, prepare: () -> Unit = {}) {
            backend.clients.clear(); backend.services.clear(); backend.orders.clear()
            backend.appVersion = null; backend.adSettings = null
            backend.clients.addAll(listOf(ADMIN, CLIENT))
            prepare()
            app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
                .putString("custom_base_url", backendUrl).commit()
            forgetLoadedSettings()
        }

        /** Robolectric keeps objects between tests; a new process would read the settings again. */
        fun forgetLoadedSettings() =
            NetworkClient::class.java.getDeclaredField("prefs").apply { isAccessible = true }.set(NetworkClient, null)

        val CLIENT = ClientUser(id = "usr_dana", clientId = "dana", password = "dana-pass", name = "Dana Client",
            phone = "+1 555 0101", email = "dana@client.example", companyName = "Client Co")
    }
}
