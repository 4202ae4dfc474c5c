/*
 * Robolectric tests drive MainViewModel's login, refresh, admin and settings calls against the
 * backend reached through AppTest.backend. They assert on the view model's state flows, the
 * backend's stored lists and recorded request URLs, posted system notifications and saved
 * preferences. Before each test, seed resets the backend with one service and two orders, one for
 * dana and one for another client. The view model works asynchronously, so each test polls with
 * until, which idles the main looper between checks so queued main-thread work runs. Tests that
 * point the server URL elsewhere restore AppTest.backendUrl in finally, so later tests reach the
 * backend again.
 */
package com.example

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import backend.StandInBackend
import com.example.data.refreshOrdersFromNetwork
import com.example.model.ClientUser
import com.example.model.OrderStatus
import com.example.model.ServiceItem
import com.example.model.ServiceOrder
import com.example.network.NetworkClient
import com.example.ui.MainViewModel
import com.example.ui.UiState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import kotlinx.coroutines.runBlocking
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The data layer as MainViewModel joins it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A getter rather than a stored field, so each use reads AppTest.backend at that moment
     * instead of the value seen when the test instance was built.
     */
    private val backend get() = AppTest.backend

    /**
     * The invoice number is "INV-" plus the id, so order("o1", "dana") gets "INV-o1", which the
     * notification test later looks for.
     */
    private fun order(id: String, clientId: String) = ServiceOrder(
        id = id, invoiceNumber = "INV-$id", clientId = clientId, serviceId = "srv_1", serviceTitle = "Web Shop", priceAmount = 500.0
    )

    @Before
    fun seed() = AppTest.resetBackend(app) {
        backend.services.add(ServiceItem(id = "srv_1", title = "Web Shop", price = 500.0))
        // o2 belongs to another client, so a client's refresh can show that only dana's o1 comes
        // back.
        backend.orders.addAll(listOf(order("o1", "dana"), order("o2", "someone_else")))
    }

    /**
     * Polls for up to 10 seconds, idling the main looper before each check and sleeping 50 ms
     * between tries; on timeout it fails with the given description.
     */
    private fun until(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * Waits until loginState is either Success or Error, then returns that state.
     */
    private fun MainViewModel.loginAs(clientId: String, password: String): UiState<ClientUser> {
        login(clientId, password)
        until("login to end") { loginState.value is UiState.Success || loginState.value is UiState.Error }
        return loginState.value
    }

    /**
     * Joins each posted notification's title and text extras with a space, so one check can match
     * both; a missing title becomes empty, while a missing text shows as "null".
     */
    private fun notificationTitles() = shadowOf(app.getSystemService(NotificationManager::class.java))
        .allNotifications.map { it.extras.getString("android.title").orEmpty() + " " + it.extras.getCharSequence("android.text") }

    @Test
    fun aClientsRefreshAsksTheServerForItsOwnOrdersOnly() {
        val vm = MainViewModel(app)
        // The id in capitals still logs in, because the backend matches client ids ignoring case.
        assertTrue(vm.loginAs("DANA", "dana-pass") is UiState.Success)
        until("dana's orders") { vm.allOrders.value.isNotEmpty() }
        // For a non-admin, get_orders returns only orders whose clientId matches the client_id
        // query, so o2 of someone_else is left out.
        assertEquals(listOf("o1"), vm.allOrders.value.map { it.id })
    }

    @Test
    fun serverChangesPostSystemNotifications() {
        val vm = MainViewModel(app)
        // Loads the first service list before the server changes, so srv_2 added later counts as
        // new.
        until("the server's services") { vm.services.value.map { it.id } == listOf("srv_1") }
        vm.loginAs("dana", "dana-pass")
        until("dana's order") { vm.allOrders.value.isNotEmpty() }

        backend.services.add(ServiceItem(id = "srv_2", title = "Mobile Game"))
        // Moves o1 on the server to TESTING at 80%, which the order refresh must report with
        // invoice INV-o1.
        backend.orders[0] = backend.orders[0].copy(orderStatus = OrderStatus.TESTING, progressPercentage = 80)
        vm.repository.fetchServicesFromNetwork()
        vm.repository.refreshOrdersFromNetwork()
        until("both notifications") { notificationTitles().size >= 2 }
        val posted = notificationTitles()
        assertTrue(posted.toString(), posted.any { "New Service" in it && "Mobile Game" in it })
        assertTrue(posted.toString(), posted.any { "INV-o1" in it && "Testing & QA" in it && "80%" in it })
    }

    @Test
    fun seededAdminLogsInWhenTheServerIsUnreachable() {
        val vm = MainViewModel(app)
        vm.updateServerDomainUrl("http://127.0.0.1:1/")
        try {
            // The seeded admin/admin login succeeds while the server is unreachable, but a wrong
            // password gives an Error mentioning "Connection Error".
            assertTrue(vm.loginAs("admin", "admin") is UiState.Success)
            vm.logout()
            val failed = vm.loginAs("admin", "wrong")
            assertTrue(failed is UiState.Error && "Connection Error" in failed.message)
        } finally {
            vm.updateServerDomainUrl(AppTest.backendUrl)
        }
    }

    @Test
    fun aLoginTheServerRefusesIsFinalAndNoUrlCarriesThePassword() {
        // With no admin on the server, the server answers the admin login with a refusal instead
        // of failing to connect, and the login must end in Error.
        backend.clients.removeIf { it.isAdmin }
        val vm = MainViewModel(app)
        assertTrue(vm.loginAs("admin", "admin") is UiState.Error)
        // requests records each path and query, so this shows the password never appeared in a
        // URL.
        assertTrue(backend.requests.toString(), backend.requests.none { "password" in it })
    }

    @Test
    fun changesTheServerRefusesAreReported() {
        val vm = MainViewModel(app)
        vm.loginAs("admin", "admin")
        // Logged in as admin, get_orders returns both seeded orders.
        until("the orders") { vm.allOrders.value.size == 2 }
        // Empties the backend so each following change is refused: no order for accept, update or
        // delete, no service to delete and no client for the profile update.
        backend.orders.clear(); backend.services.clear(); backend.clients.removeIf { it.isAdmin }
        vm.adminAcceptOrder("o1")
        vm.adminUpdateOrderStatus("o2", OrderStatus.TESTING, 80, "QA")
        vm.adminDeleteOrder("o2")
        vm.adminDeleteService("srv_1")
        vm.updateUserProfile("Alex", "", "", "", "")
        until("six failures") { vm.inAppNotifications.value.count { it.title == "Server Sync Failed" } == 6 }
        // "Order not found." is the backend's refusal text, and the view model reports it after
        // "Accepting order o1: ".
        assertTrue(vm.inAppNotifications.value.any { it.message == "Accepting order o1: Order not found." })
    }

    @Test
    fun whatDoesNotReachTheServerIsNotShownAsDone() {
        val vm = MainViewModel(app)
        vm.updateServerDomainUrl("http://127.0.0.1:1/")
        try {
            vm.loginAs("admin", "admin")
            vm.selectServiceForOrder(ServiceItem(id = "srv_1", title = "Web Shop", price = 500.0))
            // Placing an order that never reaches the server must end in Error and leave allOrders
            // empty.
            vm.submitOrder("Dana Client", "+1 555 0101", "Shop", "UPI")
            until("the order to fail") { vm.orderPlacementState.value is UiState.Error }
            assertTrue(vm.allOrders.value.isEmpty())
            // A service save that cannot reach the server must likewise raise a Server Sync Failed
            // notification.
            vm.adminSaveService(ServiceItem(id = "srv_1", title = "Web Shop Pro"))
            until("the save to be reported") { vm.inAppNotifications.value.any { it.title == "Server Sync Failed" } }
        } finally {
            vm.updateServerDomainUrl(AppTest.backendUrl)
        }
    }

    @Test
    fun aNewServiceKeepsItsIdOnTheServer() {
        val vm = MainViewModel(app)
        until("the server's services") { vm.services.value.map { it.id } == listOf("srv_1") }
        // A blank id gets a local id at once, read on the next line; save_service keeps any
        // non-blank id it receives, so the server's copy must carry that same id.
        vm.adminSaveService(ServiceItem(id = "", title = "Logo Design"))
        val localId = vm.services.value.first { it.title == "Logo Design" }.id
        until("the server's copy") { backend.services.any { it.title == "Logo Design" } }
        assertEquals(localId, backend.services.first { it.title == "Logo Design" }.id)
    }

    @Test
    fun aServerUrlWithoutApiIsKeptWhenNoFallbackAnswers() {
        val vm = MainViewModel(app)
        // A path under the backend that is not api.php, so the backend answers 404 there.
        val url = AppTest.backendUrl + "nowhere/"
        try {
            vm.updateServerDomainUrl(url)
            runBlocking { vm.repository.refreshOrdersFromNetwork(AppTest.ADMIN) }
            val saved = { app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getString("custom_base_url", null) }
            // After a refresh against that URL, NetworkClient's base URL, the view model's
            // serverUrl and the saved custom_base_url must all still equal the user's URL.
            until("the user's URL back") { NetworkClient.getBaseUrl() == url && vm.serverUrl.value == url && saved() == url }
        } finally {
            vm.updateServerDomainUrl(AppTest.backendUrl)
        }
    }

    @Test
    fun serverUrlSettingIsSavedAndUsed() {
        val other = StandInBackend()
        other.clients.add(ClientUser(id = "usr_lee", clientId = "lee", password = "lee-pass"))
        val otherUrl = other.start()
        val vm = MainViewModel(app)
        try {
            // Given without its trailing slash, and the saved preference must equal the URL with
            // the slash, as start returned it.
            vm.updateServerDomainUrl(otherUrl.removeSuffix("/"))
            assertEquals(otherUrl, app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getString("custom_base_url", null))
            assertTrue(vm.loginAs("lee", "lee-pass") is UiState.Success)
            // A new MainViewModel, created after AppTest.forgetLoadedSettings, must read the URL
            // back from the saved settings.
            AppTest.forgetLoadedSettings()
            assertEquals(otherUrl, MainViewModel(app).serverUrl.value)
        } finally {
            vm.updateServerDomainUrl(AppTest.backendUrl)
            other.stop()
        }
    }
}
