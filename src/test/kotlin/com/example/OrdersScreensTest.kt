/*
 * Checks order screens against two seeded orders, one owned by the seeded client and one by a
 * client id with no account. Tests cover list filtering by owner and the detail view. They also
 * cover the admin's view of all orders, writing and opening an invoice PDF, and saving profile
 * edits.
 */
package com.example

import android.content.Intent
import android.os.Environment
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.example.model.OrderRemark
import com.example.model.OrderStatus
import com.example.model.ServiceOrder
import java.io.File
import org.apache.pdfbox.Loader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import pdf.ShadowPdfDocument

class OrdersScreensTest : AppTest() {
    /**
     * In progress at 60 percent with one remark, so the detail view has a status, an author and a
     * text to show.
     */
    private val danaOrder = ServiceOrder(
        id = "ord_dana", invoiceNumber = "BI-INV-2026-1001", clientId = "dana", clientName = "Dana Client",
        serviceTitle = "Android Mobile App Development", priceAmount = 14999.0,
        orderStatus = OrderStatus.IN_PROGRESS, progressPercentage = 60,
        remarks = listOf(OrderRemark(timestamp = 1_780_000_000_000, author = "Studio Admin", text = "Screens approved, building the API.", progressPercent = 60))
    )
    /**
     * Its owner has no account, so only the admin sees it.
     */
    private val otherOrder = ServiceOrder(
        id = "ord_erin", invoiceNumber = "BI-INV-2026-2002", clientId = "erin", clientName = "Erin Other",
        serviceTitle = "Corporate Agency & Business Website", orderStatus = OrderStatus.PENDING
    )

    override fun prepareBackend() {
        backend.orders.addAll(listOf(danaOrder, otherOrder))
    }

    /** Logs in, opens My Orders and waits for the order card with this invoice number. */
    private fun openMyOrders(clientId: String, password: String, invoice: String) {
        login(clientId, password)
        compose.onNodeWithTag("nav_orders").performClick()
        waitForText(invoice)
    }

    private fun openDanaOrderDetail() {
        openMyOrders("dana", "dana-pass", danaOrder.invoiceNumber)
        // Matches tag and invoice text together, so the click lands on this order's card among
        // others.
        compose.onNode(hasTestTag("order_card") and hasText(danaOrder.invoiceNumber)).performClick()
        waitForTag("order_detail")
    }

    @Test
    fun myOrdersListsOwnOrdersAndOpensDetail() {
        openDanaOrderDetail()
        // The other client's order must not appear anywhere, merged or not.
        compose.onAllNodes(hasText(otherOrder.invoiceNumber), useUnmergedTree = true).assertCountEquals(0)
        // Limits matches to descendants of the detail view, so text on the list card does not
        // count.
        val inDetail = hasAnyAncestor(hasTestTag("order_detail"))
        compose.onNode(hasText("Studio Admin") and inDetail, useUnmergedTree = true).assertExists()
        compose.onNode(hasText("Screens approved, building the API.") and inDetail, useUnmergedTree = true).assertExists()
        compose.onNode(hasText(OrderStatus.IN_PROGRESS.label) and inDetail, useUnmergedTree = true).assertExists()
    }

    @Test
    fun adminSeesEveryOrder() {
        // The admin's list must hold both orders, the client's and the other one.
        openMyOrders("admin", "admin", danaOrder.invoiceNumber)
        waitForText(otherOrder.invoiceNumber)
    }

    @Test
    @Config(shadows = [ShadowPdfDocument::class])
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun invoiceButtonWritesPdfAndOpensViewer() {
        openDanaOrderDetail()
        compose.onNodeWithTag("invoice_button").performScrollTo().performClick()
        compose.waitForIdle()

        // Looks in the external downloads folder, or in the internal files folder when that is
        // unavailable.
        val dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: app.filesDir
        // The expected name carries the invoice number with hyphens turned into underscores.
        val file = File(dir, "SampleStudio_Invoice_BI_INV_2026_1001.pdf")
        assertTrue("invoice written: $file", file.isFile)
        // PDFBox must read the file as a one-page document.
        Loader.loadPDF(file).use { assertEquals(1, it.numberOfPages) }

        // The viewer is expected as a chooser wrapping an ACTION_VIEW intent typed as PDF.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
    }

    @Test
    fun profileEditReachesBackend() {
        login("dana", "dana-pass")
        compose.onNodeWithTag("nav_profile").performClick()
        waitForTag("profile_phone")
        compose.onNodeWithTag("profile_phone").performTextInput("+1 555 0199")
        compose.onNodeWithTag("profile_company").performTextInput("Dana Labs")
        compose.onNodeWithTag("profile_save").performScrollTo().performClick()

        compose.waitUntil(10_000) { backend.clients.any { it.clientId == "dana" && it.phone == "+1 555 0199" && it.companyName == "Dana Labs" } }
        val dana = backend.clients.single { it.clientId == "dana" }
        // Name, email and password were left empty in the form, and the stored values must still
        // be the seeded ones.
        assertEquals(listOf("Dana Client", "dana@client.example", "dana-pass"), listOf(dana.name, dana.email, dana.password))
    }
}
