/*
 * Holds the app's in-memory state for the signed-in user, services, orders, client accounts, ad
 * settings, version info and in-app notifications. Each is exposed as a read-only StateFlow over a
 * MutableStateFlow that only this class and its module write. Construction seeds local defaults,
 * launches a first network sync and starts a loop that re-fetches every four seconds on the
 * single-threaded scope. Fetches that get HTTP 404 try a fixed list of fallback base URLs and
 * adopt the first one that answers. User and admin actions change the local flows first and then
 * launch a server call on the same scope, while login tries several request forms before checking
 * the local account list.
 */
package com.example.data

import android.content.Context
import com.example.model.AdSettings
import com.example.model.AppVersionInfo
import com.example.model.ClientUser
import com.example.model.OrderRemark
import com.example.model.OrderStatus
import com.example.model.ServiceItem
import com.example.model.ServiceOrder
import com.example.network.ApiResponse
import com.example.network.LoginRequest
import com.example.network.NetworkClient
import com.example.utils.NotificationHelper
import com.example.utils.UnityAdsManager
import java.io.IOException
import java.util.UUID
import kotlin.random.Random
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * Needs a Context for the network client, the notification channel and ad initialisation. Creating
 * an instance starts network work and a polling loop at once; the scope is private and this class
 * never cancels it.
 */
class Repository(internal val context: Context) {

    // One coroutine runs at a time, so the polling sets and maps below are never changed at once
    private val scope = CoroutineScope(kotlinx.coroutines.Dispatchers.IO.limitedParallelism(1))

    /**
     * A null value means nobody is logged in. Login sets it, logout clears it and
     * updateUserProfile replaces it, and the polling loop refreshes orders only while it is
     * non-null.
     */
    private val _currentUser = MutableStateFlow<ClientUser?>(null)
    val currentUser: StateFlow<ClientUser?> = _currentUser.asStateFlow()

    private val _services = MutableStateFlow<List<ServiceItem>>(emptyList())
    val services: StateFlow<List<ServiceItem>> = _services.asStateFlow()

    /**
     * placeOrder puts the newest order at index 0.
     */
    internal val _orders = MutableStateFlow<List<ServiceOrder>>(emptyList())
    val orders: StateFlow<List<ServiceOrder>> = _orders.asStateFlow()

    /**
     * Starts with the seeded admin account and is then merged with server lists by trimmed
     * clientId, ignoring case. Login's local check searches this list.
     */
    private val _clients = MutableStateFlow<List<ClientUser>>(emptyList())
    val clients: StateFlow<List<ClientUser>> = _clients.asStateFlow()

    // App version tracking
    val CURRENT_VERSION_CODE: Int = 11
    /**
     * Stays null until the first successful version response; failed checks keep the last value.
     */
    private val _appVersionInfo = MutableStateFlow<AppVersionInfo?>(null)
    val appVersionInfo: StateFlow<AppVersionInfo?> = _appVersionInfo.asStateFlow()

    // Ad Settings fetched from server
    private val _adSettings = MutableStateFlow(AdSettings())
    /**
     * Starts from the AdSettings() defaults, and these stay in place whenever a fetch fails. Every
     * fetch attempt passes the current value to UnityAdsManager.init.
     */
    val adSettings: StateFlow<AdSettings> = _adSettings.asStateFlow()

    // Current active server base URL
    internal val _serverUrl = MutableStateFlow(NetworkClient.getBaseUrl())
    /**
     * Mirrors NetworkClient's base URL. Every setBaseUrl call in this class is followed by reading
     * the URL back into this flow, so observers see an adopted fallback.
     */
    val serverUrl: StateFlow<String> = _serverUrl.asStateFlow()

    // Live Polling tracking states
    private var knownServiceIds = mutableSetOf<String>()
    internal val knownOrderProgressMap = mutableMapOf<String, Int>()
    internal val knownOrderStatusMap = mutableMapOf<String, String>()

    // In-App Notifications stored locally
    private val _inAppNotifications = MutableStateFlow<List<NotificationLogItem>>(
        listOf(
            NotificationLogItem(
                id = "notif_welcome",
                title = "Welcome to Acme Studio",
                message = "Live sync with cPanel admin server active.",
                timestamp = System.currentTimeMillis()
            )
        )
    )
    /**
     * Newest first, because addInAppNotification prepends. The list starts with one welcome entry.
     */
    val inAppNotifications: StateFlow<List<NotificationLogItem>> = _inAppNotifications.asStateFlow()

    /**
     * Order matters here. The network client is initialised before its base URL is read, and the
     * notification channel exists before any fetch can post a new-service notification. The seed
     * data is in place before the first fetch.
     */
    init {
        NetworkClient.init(context)
        // Read again because the property initializer above ran before NetworkClient.init.
        _serverUrl.value = NetworkClient.getBaseUrl()
        NotificationHelper.createNotificationChannel(context)
        // Runs synchronously, while the fetches below only launch coroutines, so a server list
        // always replaces the seeded one rather than the reverse.
        seedInitialLocalData()
        
        // 1. Initial sync
        checkAppVersionFromNetwork()
        // On this first call knownServiceIds is empty, so no new-service notifications are posted;
        // the IDs are only recorded.
        fetchServicesFromNetwork()
        fetchClientsFromNetwork()
        fetchAdSettingsFromNetwork()
        
        // 2. Background Live Polling
        startLivePolling()
    }

    /**
     * The loop never ends on its own.
     */
    private fun startLivePolling() {
        scope.launch {
            while (true) {
                // Each call below only launches a coroutine and returns. One iteration therefore
                // just queues the fetches, and they run on the limited scope while this loop is
                // suspended in delay.
                delay(4000) // Poll every 4 seconds
                
                // Poll Ads and Version
                checkAppVersionFromNetwork()
                fetchServicesFromNetwork()
                fetchAdSettingsFromNetwork()
                
                // Poll Orders for whoever is logged in
                val user = _currentUser.value
                if (user != null) {
                    // This overload checks the current user again and returns if it has become
                    // null.
                    refreshOrdersFromNetwork()
                }

                // Refresh clients list
                fetchClientsFromNetwork()
            }
        }
    }

    /**
     * A successful answer with non-null adSettings is stored and used. Any other answer, or an
     * exception, initialises the ad manager with the stored settings instead.
     */
    fun fetchAdSettingsFromNetwork() {
        scope.launch {
            try {
                val resp = NetworkClient.apiService.getAdSettings()
                if (resp.isSuccessful && resp.body()?.adSettings != null) {
                    val fetchedSettings = resp.body()!!.adSettings!!
                    _adSettings.value = fetchedSettings
                    // Initialize Unity Ads with the fetched settings
                    UnityAdsManager.init(context, fetchedSettings)
                } else {
                    // Fall back to the current settings
                    UnityAdsManager.init(context, _adSettings.value)
                }
            } catch (e: Exception) {
                android.util.Log.d("Repository", "AdSettings fetch error: ${e.message}")
                UnityAdsManager.init(context, _adSettings.value)
            }
        }
    }

    /**
     * Only a successful answer with a non-null appVersion replaces the value. No comparison with
     * CURRENT_VERSION_CODE is made here.
     */
    fun checkAppVersionFromNetwork() {
        scope.launch {
            try {
                val resp = NetworkClient.apiService.getAppVersion()
                if (resp.isSuccessful && resp.body()?.appVersion != null) {
                    val remoteVersion = resp.body()!!.appVersion!!
                    _appVersionInfo.value = remoteVersion
                }
            } catch (e: Exception) {
                android.util.Log.d("Repository", "App version check error: ${e.message}")
            }
        }
    }

    /**
     * Changes the base API URL at runtime and refreshes data from it.
     */
    fun setServerDomainUrl(url: String) {
        // _serverUrl is then read back from NetworkClient instead of being set to url, so it shows
        // whatever base URL NetworkClient actually holds.
        NetworkClient.setBaseUrl(url)
        _serverUrl.value = NetworkClient.getBaseUrl()
        // Refresh data from the newly configured server
        fetchServicesFromNetwork()
        fetchClientsFromNetwork()
        // Returns at once without a request when nobody is logged in.
        refreshOrdersFromNetwork()
    }

    // Pre-seed standard local defaults
    private fun seedInitialLocalData() {
        // Shown until the first non-empty server list, which replaces the whole list.
        val defaultServices = listOf(
            ServiceItem(
                id = "srv_app_01",
                title = "Android Mobile App Development",
                description = "Custom native/Compose Android application with clean MVVM architecture, offline cache, and sleek UI.",
                category = "App Development",
                price = 14999.0,
                deliveryTimeDays = 10,
                iconName = "phone",
                imageUrl = "https://images.unsplash.com/photo-1512941937669-90a1b58e7e9c?auto=format&fit=crop&w=600&q=80",
                features = listOf("Jetpack Compose Modern UI", "Firebase / REST API Integration", "Push Notifications & Analytics", "Play Store Deployment Support")
            ),
            ServiceItem(
                id = "srv_web_02",
                title = "Corporate Agency & Business Website",
                description = "High-performance responsive website with modern HTML5/React, SEO optimization, and dynamic contact forms.",
                category = "Web Development",
                price = 9999.0,
                deliveryTimeDays = 5,
                iconName = "web",
                imageUrl = "https://images.unsplash.com/photo-1460925895917-afdab827c52f?auto=format&fit=crop&w=600&q=80",
                features = listOf("Fully Responsive across Mobile & PC", "SEO Optimized & Superfast Loading", "Contact Form & WhatsApp Direct Chat")
            )
        )
        _services.value = defaultServices

        // A remote client whose trimmed clientId equals this one, ignoring case, replaces this
        // entry when clients are merged.
        val adminUser = ClientUser(
            id = "usr_admin",
            clientId = "admin",
            password = "admin",
            name = "Alex Carter",
            phone = "+1 555 0100",
            email = "admin@acme-studio.example",
            companyName = "Acme Studio",
            isAdmin = true
        )
        // The client list starts with this single account.
        _clients.value = listOf(adminUser)
    }

    /**
     * Fetches services, following the 404 fallback list if needed, and posts a notification for
     * each service ID not seen in the previous successful list.
     */
    fun fetchServicesFromNetwork() {
        scope.launch {
            try {
                // 1. First attempt with current URL
                var resp = NetworkClient.apiService.getServices()
                
                // 2. On 404, try the fallback base URLs
                if (resp.code() == 404) {
                    // The URL that just returned 404 is skipped. For example, if the base is
                    // already the first fallback, only the second and third are tried.
                    val current = NetworkClient.getBaseUrl()
                    val fallbacks = listOf(
                        "https://acme-studio.example/admin/",
                        "https://acme-studio.example/cpanel_backend/",
                        "https://acme-studio.example/"
                    )
                    // A fallback that throws jumps straight to the catch and stops the loop. If no
                    // fallback succeeds, resp holds the last tried response and the success check
                    // below rejects it.
                    for (fb in fallbacks) {
                        if (fb != current) {
                            // A fallback becomes the base URL only once it answers
                            resp = NetworkClient.serviceFor(fb).getServices()
                            if (resp.isSuccessful) {
                                NetworkClient.setBaseUrl(fb)
                                _serverUrl.value = NetworkClient.getBaseUrl()
                                break
                            }
                        }
                    }
                }

                // A missing or empty list is ignored, so the previous services stay visible.
                if (resp.isSuccessful && resp.body()?.success == true && !resp.body()?.services.isNullOrEmpty()) {
                    val list = resp.body()!!.services!!
                    // Check for newly added services and trigger notification
                    if (knownServiceIds.isNotEmpty()) {
                        list.forEach { service ->
                            if (!knownServiceIds.contains(service.id)) {
                                NotificationHelper.showNewServiceNotification(context, service.title)
                            }
                        }
                    }
                    // The set is replaced rather than extended, so it always equals the latest
                    // list. A service that is removed and later returns notifies again.
                    knownServiceIds.clear()
                    knownServiceIds.addAll(list.map { it.id })
                    _services.value = list
                }
            } catch (e: Exception) {
                android.util.Log.d("Repository", "Network services fetch failed: ${e.message}")
            }
        }
    }

    /**
     * Uses the same 404 fallback steps as fetchServicesFromNetwork, then merges the clients into
     * the local list.
     */
    fun fetchClientsFromNetwork() {
        scope.launch {
            try {
                var resp = NetworkClient.apiService.getClients()
                
                // Fallback check for 404
                if (resp.code() == 404) {
                    val current = NetworkClient.getBaseUrl()
                    val fallbacks = listOf(
                        "https://acme-studio.example/admin/",
                        "https://acme-studio.example/cpanel_backend/",
                        "https://acme-studio.example/"
                    )
                    for (fb in fallbacks) {
                        if (fb != current) {
                            // A fallback becomes the base URL only once it answers
                            resp = NetworkClient.serviceFor(fb).getClients()
                            if (resp.isSuccessful) {
                                NetworkClient.setBaseUrl(fb)
                                _serverUrl.value = NetworkClient.getBaseUrl()
                                break
                            }
                        }
                    }
                }

                if (resp.isSuccessful && resp.body()?.success == true && !resp.body()?.clients.isNullOrEmpty()) {
                    val remoteClients = resp.body()!!.clients!!
                    // Merge remote clients into the local list
                    val combined = _clients.value.toMutableList()
                    remoteClients.forEach { remote ->
                        val existingIdx = combined.indexOfFirst { it.clientId.trim().equals(remote.clientId.trim(), ignoreCase = true) }
                        if (existingIdx >= 0) {
                            combined[existingIdx] = remote
                        } else {
                            combined.add(remote)
                        }
                    }
                    _clients.value = combined
                }
            } catch (e: Exception) {
                android.util.Log.d("Repository", "Network clients fetch failed: ${e.message}")
            }
        }
    }

    /**
     * The user is captured before launch and passed to the overload. Nothing is launched when
     * logged out.
     */
    fun refreshOrdersFromNetwork() {
        val user = _currentUser.value ?: return
        scope.launch {
            refreshOrdersFromNetwork(user)
        }
    }

    // --- AUTHENTICATION ACTIONS ---

    suspend fun login(clientIdInput: String, passwordInput: String): Result<ClientUser> {
        // Inputs are trimmed, so an ID or password made only of spaces is rejected just below.
        val reqId = clientIdInput.trim()
        val reqPass = passwordInput.trim()
        
        if (reqId.isEmpty() || reqPass.isEmpty()) {
            return Result.failure(Exception("Please enter both Login ID and Password."))
        }

        // 1. Attempt JSON request
        var apiErrorMessage: String? = null
        // Set only by the first JSON attempt. It gates the fallback loop and chooses the final
        // error text.
        var is404Error = false
        // Set when any attempt gets a successful HTTP response with a body, even a rejection. Once
        // set, the local list check in step 5 is skipped.
        var serverAnswered = false
        try {
            val resp = NetworkClient.apiService.login(LoginRequest(reqId, reqPass))
            if (resp.isSuccessful && resp.body() != null) {
                val body = resp.body()!!
                serverAnswered = true
                // A success flag with a null user sets no message, so later attempts can still
                // fill one in.
                if (body.success && body.user != null) {
                    _currentUser.value = body.user
                    refreshOrdersFromNetwork()
                    return Result.success(body.user)
                } else if (!body.success) {
                    apiErrorMessage = body.message ?: "Invalid Client Login ID or Password."
                }
            } else if (!resp.isSuccessful) {
                if (resp.code() == 404) is404Error = true
                // For example, a 500 answer gives "Server Returned HTTP 500" followed by the
                // reason phrase.
                apiErrorMessage = "Server Returned HTTP ${resp.code()} ${resp.message()}"
            }
        } catch (e: Exception) {
            apiErrorMessage = "Connection Error: ${e.localizedMessage}"
            android.util.Log.d("Repository", "Login attempt 1 error: ${e.message}")
        }

        // 1.5 On 404, retry on the fallback base URLs
        if (is404Error) {
            // The current base URL is skipped, exactly as in the fetch methods.
            val current = NetworkClient.getBaseUrl()
            val fallbacks = listOf(
                "https://acme-studio.example/admin/",
                "https://acme-studio.example/cpanel_backend/",
                "https://acme-studio.example/"
            )
            for (fb in fallbacks) {
                if (fb != current) {
                    try {
                        val resp = NetworkClient.serviceFor(fb).login(LoginRequest(reqId, reqPass))
                        if (resp.isSuccessful && resp.body() != null) {
                            val body = resp.body()!!
                            serverAnswered = true
                            if (body.success && body.user != null) {
                                // The fallback that let the user in becomes the base URL
                                NetworkClient.setBaseUrl(fb)
                                _serverUrl.value = NetworkClient.getBaseUrl()
                                _currentUser.value = body.user
                                refreshOrdersFromNetwork()
                                return Result.success(body.user)
                            } else if (!body.success) {
                                // A rejection from a fallback overwrites the earlier HTTP 404
                                // text, but the final message still uses the 404 text because
                                // is404Error stays true.
                                apiErrorMessage = body.message ?: "Invalid Client Login ID or Password."
                            }
                        }
                    } catch (e: Exception) {
                        android.util.Log.d("Repository", "Fallback login error for $fb: ${e.message}")
                    }
                }
            }
        }

        // 2. Attempt form request
        try {
            // Runs on the unchanged base URL even after the fallbacks. It fills apiErrorMessage
            // only when no earlier attempt set one, so the first message recorded wins.
            val resp = NetworkClient.apiService.loginForm(reqId, reqPass)
            if (resp.isSuccessful && resp.body() != null) {
                val body = resp.body()!!
                serverAnswered = true
                if (body.success && body.user != null) {
                    _currentUser.value = body.user
                    refreshOrdersFromNetwork()
                    return Result.success(body.user)
                } else if (!body.success && apiErrorMessage == null) {
                    // body.message may be null, which leaves apiErrorMessage null for the next
                    // attempt.
                    apiErrorMessage = body.message
                }
            }
        } catch (e: Exception) {
            android.util.Log.d("Repository", "Login attempt 2 error: ${e.message}")
        }

        // 3. Attempt the form request once more
        try {
            // Same result handling as the form attempt, with the loginGet call.
            val resp = NetworkClient.apiService.loginGet(reqId, reqPass)
            if (resp.isSuccessful && resp.body() != null) {
                val body = resp.body()!!
                serverAnswered = true
                if (body.success && body.user != null) {
                    _currentUser.value = body.user
                    refreshOrdersFromNetwork()
                    return Result.success(body.user)
                } else if (!body.success && apiErrorMessage == null) {
                    apiErrorMessage = body.message
                }
            }
        } catch (e: Exception) {
            android.util.Log.d("Repository", "Login attempt 3 error: ${e.message}")
        }

        // 4. Sync clients list from the server
        try {
            // Unlike fetchClientsFromNetwork, this merge is awaited inline, so the local check
            // below sees the merged list. It has no 404 fallback.
            val resp = NetworkClient.apiService.getClients()
            if (resp.isSuccessful && resp.body()?.success == true && !resp.body()?.clients.isNullOrEmpty()) {
                val remoteClients = resp.body()!!.clients!!
                val combined = _clients.value.toMutableList()
                remoteClients.forEach { remote ->
                    val existingIdx = combined.indexOfFirst { it.clientId.trim().equals(remote.clientId.trim(), ignoreCase = true) }
                    if (existingIdx >= 0) {
                        combined[existingIdx] = remote
                    } else {
                        combined.add(remote)
                    }
                }
                _clients.value = combined
            }
        } catch (e: Exception) {
            android.util.Log.d("Repository", "Network clients sync during login error: ${e.message}")
        }

        // 5. Local check with the synced/seeded list, only when no server answered the login
        val matchedUser = if (serverAnswered) null else _clients.value.find { 
            // Compares the trimmed stored clientId (ignoring case) and the trimmed stored password
            // (exactly) against the trimmed inputs.
            it.clientId.trim().equals(reqId, ignoreCase = true) && it.password.trim() == reqPass 
        }
        if (matchedUser != null) {
            _currentUser.value = matchedUser
            refreshOrdersFromNetwork()
            return Result.success(matchedUser)
        }

        // Final fallback errors
        val fallbackMsg = if (is404Error) {
            "HTTP 404 Error: 'api.php' file not found at ${NetworkClient.getBaseUrl()}.\nPlease upload api.php to public_html on cPanel or update Server URL in Settings."
        } else {
            // Precedence: the 404 text comes first, then the first recorded server message, then
            // the generic text.
            apiErrorMessage ?: "Invalid Client Login ID or Password. Check credentials in cPanel Admin Panel."
        }
        
        return Result.failure(Exception(fallbackMsg))
    }

    /**
     * Only the current user is cleared. Orders, clients and services stay in their flows, and
     * polling stops refreshing orders.
     */
    fun logout() {
        _currentUser.value = null
    }

    suspend fun placeOrder(
        service: ServiceItem,
        clientName: String,
        clientPhone: String,
        projectPurpose: String,
        paymentMethod: String
    ): ServiceOrder {
        val user = _currentUser.value
        // nextInt excludes its upper bound, so the number ranges from 1000 to 9998, giving for
        // example "guest_4821".
        val userId = user?.clientId ?: "guest_${Random.nextInt(1000, 9999)}"
        val invoiceNum = "BI-INV-2026-${Random.nextInt(1000, 9999)}"

        // The first 8 characters of a UUID string are its first group of hex digits.
        val orderId = "ord_${UUID.randomUUID().toString().take(8)}"
        val initialRemark = OrderRemark(
            timestamp = System.currentTimeMillis(),
            author = "Acme Studio Admin",
            text = "Order received with Invoice $invoiceNum. Our team is verifying requirements.",
            progressPercent = 10
        )

        // Every new order starts PENDING at 10 percent, with one remark at the same percentage.
        val newOrder = ServiceOrder(
            id = orderId,
            invoiceNumber = invoiceNum,
            clientId = userId,
            clientName = clientName,
            clientPhone = clientPhone,
            serviceId = service.id,
            serviceTitle = service.title,
            priceAmount = service.price,
            projectPurpose = projectPurpose,
            paymentMethod = paymentMethod,
            paymentStatus = "PAID",
            orderStatus = OrderStatus.PENDING,
            progressPercentage = 10,
            remarks = listOf(initialRemark),
            createdAt = System.currentTimeMillis(),
            lastUpdated = System.currentTimeMillis()
        )

        // Send the order to the server; it is listed only once the server has taken it
        placeOrderOnServer(newOrder)

        // This runs only after placeOrderOnServer returns. If that call throws, placeOrder throws
        // too and the local list is left unchanged.
        val currentOrders = _orders.value.toMutableList()
        currentOrders.add(0, newOrder)
        _orders.value = currentOrders

        return newOrder
    }

    // --- ADMIN ACTIONS ---

    fun updateOrderStatusAndRemark(orderId: String, newStatus: OrderStatus, progressPercent: Int, remarkText: String) {
        // Matches on id only, whereas acceptOrder and deleteOrder also accept an invoice number.
        // An unknown id leaves the list unchanged, but the server call is still launched.
        val updatedList = _orders.value.map { order ->
            if (order.id == orderId) {
                val newRemarks = order.remarks.toMutableList()
                // A blank remark adds no remark entry, but the status and progress still change.
                if (remarkText.isNotBlank()) {
                    newRemarks.add(
                        OrderRemark(
                            timestamp = System.currentTimeMillis(),
                            author = "Acme Studio Admin",
                            text = remarkText,
                            progressPercent = progressPercent
                        )
                    )
                }
                // The progress is clamped here; for example, 150 is stored as 100 and -5 as 0.
                order.copy(
                    orderStatus = newStatus,
                    progressPercentage = progressPercent.coerceIn(0, 100),
                    remarks = newRemarks,
                    lastUpdated = System.currentTimeMillis()
                )
            } else {
                order
            }
        }
        // The local list is published before the server push, and the push is launched without
        // waiting, so this method returns immediately.
        _orders.value = updatedList

        // Push to server
        scope.launch {
            updateOrderStatusAndRemarkOnServer(orderId, newStatus, progressPercent, remarkText)
        }
    }

    fun addOrUpdateService(serviceItem: ServiceItem) {
        // A blank id is replaced with "srv_" plus 8 UUID characters. The lookup below uses the id
        // as it was passed in.
        val newItem = serviceItem.copy(id = if (serviceItem.id.isBlank()) "srv_${UUID.randomUUID().toString().take(8)}" else serviceItem.id)
        val currentList = _services.value.toMutableList()
        val existingIdx = currentList.indexOfFirst { it.id == serviceItem.id }
        // A matched entry is replaced in place, while a new one goes to the front of the list.
        if (existingIdx >= 0) {
            currentList[existingIdx] = serviceItem
        } else {
            currentList.add(0, newItem)
        }
        _services.value = currentList

        // Sync to server
        scope.launch {
            addOrUpdateServiceOnServer(newItem)
        }
    }

    fun deleteService(serviceId: String) {
        // An id that matches nothing leaves the list unchanged, but the server deletion is still
        // launched.
        val updatedList = _services.value.filter { it.id != serviceId }
        _services.value = updatedList

        // Sync deletion to API
        scope.launch {
            deleteServiceOnServer(serviceId)
        }
    }

    fun addInAppNotification(title: String, message: String) {
        val notif = NotificationLogItem(
            id = "notif_${UUID.randomUUID().toString().take(6)}",
            title = title,
            message = message,
            timestamp = System.currentTimeMillis()
        )
        // Prepending keeps the newest notification first.
        _inAppNotifications.value = listOf(notif) + _inAppNotifications.value
    }

    // A server answer that is an error status or not a success is thrown with the server's message
    internal fun checkServerAnswer(resp: Response<ApiResponse>) {
        // A 2xx answer with no body, or with success not true, also counts as a failure. The
        // thrown message uses the server's text first, then the HTTP code and reason.
        if (!resp.isSuccessful || resp.body()?.success != true) {
            throw IOException(resp.body()?.message ?: "Server Returned HTTP ${resp.code()} ${resp.message()}")
        }
    }

    // Tells the user in the in-app notifications that a change did not reach the server; a cancellation goes on
    internal fun reportServerFailure(what: String, e: Exception) {
        // A cancellation is rethrown so the coroutine still stops, and it is never shown as a sync
        // failure.
        if (e is CancellationException) throw e
        addInAppNotification("Server Sync Failed", "$what: ${e.message}")
    }

    fun acceptOrder(orderId: String) {
        // Matches either the order id or its invoice number. Any matching order is set to ACCEPTED
        // at 20 percent with a new remark, whatever its earlier status.
        val updatedList = _orders.value.map { order ->
            if (order.id == orderId || order.invoiceNumber == orderId) {
                val newRemarks = order.remarks.toMutableList()
                newRemarks.add(
                    OrderRemark(
                        timestamp = System.currentTimeMillis(),
                        author = "Acme Studio Admin",
                        text = "Order Accepted. Project work started.",
                        progressPercent = 20
                    )
                )
                order.copy(
                    orderStatus = OrderStatus.ACCEPTED,
                    progressPercentage = 20,
                    remarks = newRemarks,
                    lastUpdated = System.currentTimeMillis()
                )
            } else {
                order
            }
        }
        _orders.value = updatedList
        // Posted even when no order matched the given value.
        addInAppNotification("Order Accepted", "Order $orderId has been accepted and moved to active status.")

        // Sync to server
        scope.launch {
            acceptOrderOnServer(orderId)
        }
    }

    fun deleteOrder(orderId: String) {
        // Removes every order whose id or invoice number equals the argument.
        val updatedList = _orders.value.filter { it.id != orderId && it.invoiceNumber != orderId }
        _orders.value = updatedList
        addInAppNotification("Order Deleted", "Order $orderId was permanently deleted.")

        // Sync to server
        scope.launch {
            deleteOrderOnServer(orderId)
        }
    }

    fun updateClientAccount(clientUser: ClientUser) {
        val currentList = _clients.value.toMutableList()
        // Matches on id, or on clientId ignoring case without trimming. An unmatched account is
        // appended.
        val existingIdx = currentList.indexOfFirst { it.id == clientUser.id || it.clientId.equals(clientUser.clientId, ignoreCase = true) }
        if (existingIdx >= 0) {
            currentList[existingIdx] = clientUser
        } else {
            currentList.add(clientUser)
        }
        _clients.value = currentList

        // Sync to server
        scope.launch {
            updateClientAccountOnServer(clientUser)
        }
    }

    fun updateUserProfile(name: String, phone: String, email: String, pass: String, company: String) {
        // Does nothing when nobody is logged in.
        val current = _currentUser.value ?: return
        // A blank argument keeps the current value, so no field can be set to blank this way.
        val updated = current.copy(
            name = if (name.isBlank()) current.name else name,
            phone = if (phone.isBlank()) current.phone else phone,
            email = if (email.isBlank()) current.email else email,
            password = if (pass.isBlank()) current.password else pass,
            companyName = if (company.isBlank()) current.companyName else company
        )
        _currentUser.value = updated
        // This call launches its own server update, so two server calls follow one profile change:
        // the client-account update and then the profile update.
        updateClientAccount(updated)

        scope.launch {
            updateUserProfileOnServer(updated)
        }
    }

    fun registerNewClientAccount(clientId: String, pass: String, name: String, phone: String, email: String, company: String): ClientUser {
        // Both the ID and the password are trimmed before storing, matching how login trims its
        // inputs.
        val newUser = ClientUser(
            id = "usr_${UUID.randomUUID().toString().take(8)}",
            clientId = clientId.trim(),
            password = pass.trim(),
            name = name,
            phone = phone,
            email = email,
            companyName = company,
            isAdmin = false,
            createdAt = System.currentTimeMillis()
        )
        
        val currentList = _clients.value.toMutableList()
        // Appended to the end of the client list.
        currentList.add(newUser)
        _clients.value = currentList

        // Sync to server
        scope.launch {
            registerNewClientAccountOnServer(newUser)
        }
        // Returns at once, before the server registration has finished.
        return newUser
    }
}
