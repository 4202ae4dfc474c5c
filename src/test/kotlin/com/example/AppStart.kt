package com.example

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import pdf.ShadowPdfDocument

/**
 * The app's start on this machine (see README): Robolectric plays Android's part. The base class
 * starts the backend stand-in on 127.0.0.1 and points the server-URL setting at it; this launches
 * MainActivity and writes what it shows to target/app-start.png. Invoices go through the PdfDocument
 * stand-in.
 */
@Config(shadows = [ShadowPdfDocument::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {
    @Test
    fun start() {
        waitForTag("login_button")
        val file = File("target/app-start.png")
        file.outputStream().use { compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("MainActivity is showing: ${file.absolutePath}")
    }
}
