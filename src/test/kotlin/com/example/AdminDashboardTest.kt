/*
 * Drives the admin dashboard through the running app as the seeded admin. Each action is checked
 * both in the backend's stored lists and on screen. Every test starts from openDashboard. The
 * local click and type helpers wait for a tag before acting, and until polls a condition for up to
 * 15 seconds.
 */
package com.example

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.example.model.OrderStatus
import com.example.model.ServiceOrder
import org.junit.Test

/** The admin dashboard, driven through MainActivity as the seeded admin against the stand-in. */
class AdminDashboardTest : AppTest() {
    /**
     * Runs before the activity starts, so this pending order at 10 percent is there on the app's
     * first load.
     */
    override fun prepareBackend() {
        backend.orders.add(
            ServiceOrder(
                id = ORDER, invoiceNumber = "INV-T1", clientId = "dana", clientName = "Dana Client",
                serviceTitle = "Landing Page", priceAmount = 4999.0, orderStatus = OrderStatus.PENDING, progressPercentage = 10
            )
        )
    }

    @Test
    fun acceptShowsAcceptedStoresItAndNotifies() {
        openDashboard()
        click("admin_order_accept_$ORDER", scroll = true)
        // Polls the backend rather than the screen because saving is asynchronous. Accepting is
        // expected to move progress from 10 to 20.
        until { backend.orders.single().let { it.orderStatus == OrderStatus.ACCEPTED && it.progressPercentage == 20 } }
        waitFor(hasTestTag("admin_order_status_$ORDER") and hasText("Accepted"))
        click("notification_bell")
        // Accepting is expected to add an entry to the notification history.
        waitForText("Order Accepted")
    }

    @Test
    fun deleteRemovesTheOrderFromDashboardAndBackend() {
        openDashboard()
        click("admin_order_delete_$ORDER", scroll = true)
        until { backend.orders.isEmpty() && !exists("admin_order_card_$ORDER") }
    }

    @Test
    fun updateSendsStatusProgressAndRemark() {
        openDashboard()
        click("admin_order_update_toggle_$ORDER", scroll = true)
        click("admin_status_selector_$ORDER", scroll = true)
        click("admin_status_option_TESTING")
        // Sets the slider's value to 60 directly. The check below expects 60 stored, so it assumes
        // the slider's range is in percent.
        compose.onNodeWithTag("admin_progress_slider_$ORDER").performScrollTo()
            .performSemanticsAction(SemanticsActions.SetProgress) { it(60f) }
        compose.onNodeWithTag("admin_remark_field_$ORDER").performScrollTo().performTextInput("QA build shared")
        click("admin_update_save_$ORDER", scroll = true)
        until {
            backend.orders.single().let { order ->
                order.orderStatus == OrderStatus.TESTING && order.progressPercentage == 60 &&
                    order.remarks.any { it.text == "QA build shared" }
            }
        }
        waitFor(hasTestTag("admin_order_status_$ORDER") and hasText(OrderStatus.TESTING.label))
    }

    @Test
    fun servicesAreAddedEditedAndDeleted() {
        openDashboard()
        click("admin_tab_services")
        click("admin_add_service", scroll = true)
        type("service_form_title", "Brand Kit")
        type("service_form_price", "2500")
        // Comma-separated features are expected to be stored as a trimmed list, Logo and Palette,
        // as the check after the edit confirms.
        type("service_form_features", "Logo, Palette")
        click("service_form_save", scroll = true)
        until { backend.services.any { it.title == "Brand Kit" } }
        // single() holds because each test starts with no services and only this one was added; it
        // fails if a second appears.
        val id = backend.services.single().id
        // The app takes the server's copy, with the server's id, on its next poll.
        waitForTag("admin_service_row_$id")

        click("admin_service_edit_$id", scroll = true)
        type("service_form_title", "Brand Kit Pro", clear = true)
        click("service_form_save", scroll = true)
        until {
            // The same id proves the edit updated the service in place. Price and features must
            // come through untouched from the prefilled form.
            backend.services.singleOrNull()
                ?.let { it.id == id && it.title == "Brand Kit Pro" && it.price == 2500.0 && it.features == listOf("Logo", "Palette") } == true
        }

        // The services list (not the dashboard fading out) shows the edited title; this step relies
        // on ServicesListScreen showing each service's title as text.
        click("nav_services")
        until { !exists("admin_tab_services") && compose.onAllNodes(hasText("Brand Kit Pro"), true).fetchSemanticsNodes().isNotEmpty() }

        click("nav_admin")
        click("admin_tab_services")
        click("admin_service_delete_$id", scroll = true)
        until { backend.services.isEmpty() && !exists("admin_service_row_$id") }
    }

    @Test
    fun createdClientCanLogIn() {
        openDashboard()
        click("admin_tab_clients")
        click("admin_create_client", scroll = true)
        type("client_form_client_id", "lee")
        type("client_form_password", "lee-pass")
        type("client_form_name", "Lee Buyer")
        type("client_form_company", "Lee Ltd")
        click("client_form_save", scroll = true)
        // A created client must be stored with the typed password and without admin rights.
        until { backend.clients.any { it.clientId == "lee" && it.password == "lee-pass" && it.name == "Lee Buyer" && !it.isAdmin } }
        waitForTag("admin_client_row_lee")

        click("nav_logout")
        login("lee", "lee-pass")
        compose.onNodeWithTag("nav_admin").assertDoesNotExist()
    }

    @Test
    fun editedClientIsStoredWithIdsAndPasswordKept() {
        openDashboard()
        click("admin_tab_clients")
        click("admin_client_edit_dana", scroll = true)
        type("client_form_company", "Dana Labs", clear = true)
        type("client_form_phone", "+1 555 0199", clear = true)
        click("client_form_save", scroll = true)
        until {
            backend.clients.single { it.clientId == "dana" }.let {
                // Only company and phone were typed. The id, password, name and admin flag must
                // come back as seeded, so the edit must not drop them.
                it.companyName == "Dana Labs" && it.phone == "+1 555 0199" && it.id == "usr_dana" &&
                    it.password == "dana-pass" && it.name == "Dana Client" && !it.isAdmin
            }
        }
        waitForText("Dana Labs")
    }

    private fun openDashboard() {
        login("admin", "admin")
        click("nav_admin")
        waitForTag("admin_tab_orders")
    }

    /**
     * Waits first because onNodeWithTag fails on a node not yet composed. Scrolling is optional,
     * as performScrollTo needs a scrollable ancestor.
     */
    private fun click(tag: String, scroll: Boolean = false) {
        waitForTag(tag)
        val node = compose.onNodeWithTag(tag)
        if (scroll) node.performScrollTo()
        node.performClick()
    }

    /**
     * Always scrolls the field into view first. clear empties a prefilled field so the input
     * replaces its text.
     */
    private fun type(tag: String, text: String, clear: Boolean = false) {
        waitForTag(tag)
        val node = compose.onNodeWithTag(tag).performScrollTo()
        if (clear) node.performTextClearance()
        node.performTextInput(text)
    }

    private fun exists(tag: String) = compose.onAllNodes(hasTestTag(tag), true).fetchSemanticsNodes().isNotEmpty()

    private fun until(condition: () -> Boolean) = compose.waitUntil(15_000) { condition() }

    private companion object {
        const val ORDER = "ord_t1"
    }
}
