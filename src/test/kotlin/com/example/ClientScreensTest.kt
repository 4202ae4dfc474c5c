/*
 * Checks client-facing flows of the running app against the test backend. These are login
 * validation for both roles, the services list filled from the server, checkout validation and
 * ordering, language switching, system back, and forced update. Each test starts logged out with
 * one service seeded.
 */
package com.example

import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.example.model.AppVersionInfo
import com.example.model.ServiceItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ClientScreensTest : AppTest() {
    /**
     * Seeded before launch, so the services list can only show this item if it came from the
     * server.
     */
    override fun prepareBackend() {
        backend.services.add(SERVER_SERVICE)
    }

    /**
     * Matches on the merged tree by default, unlike waitFor.
     */
    private fun waitForTagGone(tag: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isEmpty() }

    @Test
    fun loginRejectsBadInputLetsBothRolesInAndLogsOut() {
        waitForTag("login_button")
        // Only the client id is typed, so the missing-password message is expected first.
        compose.onNodeWithTag("login_client_id").performTextInput("admin")
        compose.onNodeWithTag("login_button").performClick()
        waitForText("Please enter both Client ID and Password.")

        compose.onNodeWithTag("login_password").performTextInput("wrong")
        compose.onNodeWithTag("login_button").performClick()
        waitForText("Invalid Client ID or Password.")

        // Cleared first because typed input is added to the text already in the field.
        compose.onNodeWithTag("login_password").performTextClearance()
        compose.onNodeWithTag("login_password").performTextInput("admin")
        compose.onNodeWithTag("login_button").performClick()
        waitForTag("nav_logout")
        // Admins see both the bottom-bar admin entry and the button at the top of the services
        // list.
        compose.onNodeWithTag("nav_admin").assertIsDisplayed()
        compose.onNodeWithTag("admin_panel_button").assertIsDisplayed()

        compose.onNodeWithTag("nav_logout").performClick()
        login("dana", "dana-pass")
        compose.onNodeWithTag("nav_admin").assertDoesNotExist()
        compose.onNodeWithTag("admin_panel_button").assertDoesNotExist()
        compose.onNodeWithTag("nav_logout").performClick()
        waitForTag("login_button")
    }

    @Test
    fun servicesListShowsTheServersServices() {
        login("dana", "dana-pass")
        // Each check below matches one part of a service card: category, price truncated by toInt,
        // delivery days and the feature row.
        waitForText(SERVER_SERVICE.title)
        compose.onNodeWithText("Blockchain").assertIsDisplayed()
        compose.onNodeWithText("₹42000").assertIsDisplayed()
        compose.onNodeWithText("21 days delivery").assertIsDisplayed()
        compose.onNodeWithText("Smart contract review").assertIsDisplayed()
        compose.onNodeWithTag("order_button_${SERVER_SERVICE.id}").assertIsDisplayed()
    }

    @Test
    fun checkoutKeepsABlankPhoneThenPlacesTheOrder() {
        login("dana", "dana-pass")
        waitForTag("order_button_${SERVER_SERVICE.id}")
        compose.onNodeWithTag("order_button_${SERVER_SERVICE.id}").performClick()
        waitForTag("checkout_submit")
        compose.onNodeWithText("Dana Client").assertIsDisplayed()
        compose.onNodeWithTag("checkout_purpose").performTextInput("Audit our token")

        // Clearing the prefilled phone must block the order: the error appears, checkout stays
        // open, and nothing is stored.
        compose.onNodeWithTag("checkout_phone").performTextClearance()
        compose.onNodeWithTag("checkout_submit").performClick()
        waitForText("Name and Phone number are required.")
        compose.onNodeWithTag("order_checkout").assertIsDisplayed()
        assertTrue(backend.orders.isEmpty())

        compose.onNodeWithTag("checkout_phone").performTextInput("+1 555 0199")
        // The test expects option index 1 to be stored as Bank Transfer.
        compose.onNodeWithTag("payment_method_1").performClick()
        compose.onNodeWithTag("checkout_submit").performClick()
        waitForTag("order_detail")
        // The detail screen alone does not prove the order reached the backend, so this waits for
        // the stored order too.
        compose.waitUntil(10_000) { backend.orders.isNotEmpty() }
        val order = backend.orders.single()
        assertEquals("dana", order.clientId)
        assertEquals(SERVER_SERVICE.id, order.serviceId)
        assertEquals("Audit our token", order.projectPurpose)
        assertEquals("+1 555 0199", order.clientPhone)
        assertEquals("Bank Transfer", order.paymentMethod)
    }

    @Test
    fun hindiRelabelsTheBarAndTheBellShowsTheHistory() {
        login("admin", "admin")
        compose.onNodeWithTag("language_selector").performClick()
        // Picks the option by its shown text. The checks after it expect the bottom bar and the
        // admin button to be relabelled.
        compose.onNodeWithText("🇮🇳 हिन्दी").performClick()
        waitForText("सेवाएं")
        waitForText("मेरे ऑर्डर")
        waitFor(hasTestTag("admin_panel_button") and hasAnyDescendant(hasText("एडमिन पैनल")))

        compose.onNodeWithTag("notification_bell").performClick()
        waitForText("Push Notifications History")
        waitForText("Welcome to Acme Studio")
    }

    @Test
    fun systemBackFromMyOrdersReturnsToServices() {
        login("dana", "dana-pass")
        waitForTag("services_list")
        compose.onNodeWithTag("nav_orders").performClick()
        waitForTagGone("services_list")
        // Presses system back through the activity's dispatcher, as the device back key would.
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForTag("services_list")
    }

    @Test
    fun forcedUpdateReplacesTheAppAndOpensTheApk() {
        // Set after the activity has launched, so the test relies on the app reading version
        // information after this point. The update screen must then replace the login screen.
        backend.appVersion = AppVersionInfo(versionCode = 12, versionName = "v12.0", apkUrl = APK_URL, isForceUpdate = true)
        waitForTag("force_update_screen")
        waitForText("v12.0")
        compose.onNodeWithTag("login_button").assertDoesNotExist()
        compose.onNodeWithTag("update_button").performClick()
        // Robolectric records started activities. The update button must open the APK URL with
        // ACTION_VIEW.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(APK_URL, intent.dataString)
    }

    companion object {
        const val APK_URL = "https://downloads.example/app_v12.apk"
        val SERVER_SERVICE = ServiceItem(
            id = "srv_ledger", title = "Quantum Ledger Audit", description = "Review of ledger contracts.",
            category = "Blockchain", price = 42000.0, deliveryTimeDays = 21, features = listOf("Smart contract review")
        )
    }
}
