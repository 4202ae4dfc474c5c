/*
 * Exposes the repository's state flows to the UI and derives screen state from them: a
 * forced-update flag, the orders the signed-in user may see, and the order picked for the detail
 * view. Login and order placement run in viewModelScope and report through UiState flows that move
 * from Idle to Loading to Success or Error. Choosing a service resets the placement state, and a
 * placed order selects itself for the detail view, so the checkout and detail screens share
 * private state. The admin and profile functions shown pass their arguments straight to the
 * repository and keep no state here.
 */
package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.NotificationLogItem
import com.example.data.Repository
import com.example.model.AdSettings
import com.example.model.AppVersionInfo
import com.example.model.ClientUser
import com.example.model.OrderStatus
import com.example.model.ServiceItem
import com.example.model.ServiceOrder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Each ViewModel instance builds its own Repository, and every flow below reads from it.
     */
    val repository = Repository(application)

    // Observable Streams
    val currentUser: StateFlow<ClientUser?> = repository.currentUser
    val services: StateFlow<List<ServiceItem>> = repository.services
    val allOrders: StateFlow<List<ServiceOrder>> = repository.orders
    val clients: StateFlow<List<ClientUser>> = repository.clients
    val serverUrl: StateFlow<String> = repository.serverUrl
    val appVersionInfo: StateFlow<AppVersionInfo?> = repository.appVersionInfo
    val adSettings: StateFlow<AdSettings> = repository.adSettings

    // An update is required only when a newer version is published as a forced update
    val isUpdateRequired: StateFlow<Boolean> = appVersionInfo.map { info ->
        info != null && info.versionCode > repository.CURRENT_VERSION_CODE && info.isForceUpdate
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    // Filter orders by current user scope
    val userOrders: StateFlow<List<ServiceOrder>> = combine(currentUser, allOrders) { user, orders ->
        if (user == null) {
            emptyList()
        } else if (user.isAdmin) {
            orders // Admins see everything
        } else {
            // The match ignores case, so an order with clientId "abc" shows for a user whose
            // clientId is "ABC".
            orders.filter { it.clientId.equals(user.clientId, ignoreCase = true) } // Clients see only their own
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Login/Authentication state
    private val _loginState = MutableStateFlow<UiState<ClientUser>>(UiState.Idle)
    val loginState: StateFlow<UiState<ClientUser>> = _loginState.asStateFlow()

    // Order placement screen state
    private val _orderPlacementState = MutableStateFlow<UiState<ServiceOrder>>(UiState.Idle)
    val orderPlacementState: StateFlow<UiState<ServiceOrder>> = _orderPlacementState.asStateFlow()

    /**
     * Set only by selectServiceForOrder; submitOrder does nothing while it is null.
     */
    private val _selectedServiceForOrder = MutableStateFlow<ServiceItem?>(null)
    val selectedServiceForOrder: StateFlow<ServiceItem?> = _selectedServiceForOrder.asStateFlow()

    // Detail view order state
    private val _selectedOrderId = MutableStateFlow<String?>(null)
    /**
     * Only the id is held, not the order, so the detail view follows repository updates to that
     * order; once no order in allOrders has the id, find gives null and the detail goes empty.
     */
    val selectedOrderForDetail: StateFlow<ServiceOrder?> = combine(_selectedOrderId, allOrders) { id, orders ->
        if (id == null) null else orders.find { it.id == id }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    // Notification logs feed
    val inAppNotifications: StateFlow<List<NotificationLogItem>> = repository.inAppNotifications

    // ------ Functions ------

    fun updateServerDomainUrl(url: String) {
        repository.setServerDomainUrl(url)
    }

    fun selectServiceForOrder(service: ServiceItem?) {
        _selectedServiceForOrder.value = service
        // Clears any Success or Error left from an earlier checkout, so each newly chosen service
        // starts at Idle.
        _orderPlacementState.value = UiState.Idle
    }

    fun selectOrderForDetail(order: ServiceOrder?) {
        // Passing null clears the detail selection.
        _selectedOrderId.value = order?.id
    }

    fun login(clientId: String, pass: String) {
        viewModelScope.launch {
            // Loading is set before the blank check, so blank input goes Idle, then Loading, then
            // Error.
            _loginState.value = UiState.Loading
            if (clientId.isBlank() || pass.isBlank()) {
                _loginState.value = UiState.Error("Please enter both Client ID and Password.")
                return@launch
            }
            val res = repository.login(clientId, pass)
            // A failed Result becomes Error with the exception message, or "Login Failed" when
            // that message is null.
            res.onSuccess { user ->
                _loginState.value = UiState.Success(user)
            }.onFailure { e ->
                _loginState.value = UiState.Error(e.message ?: "Login Failed")
            }
        }
    }

    fun logout() {
        // Only loginState is reset here; the selected service, selected order and placement state
        // keep their values.
        repository.logout()
        _loginState.value = UiState.Idle
    }

    fun resetLoginError() {
        // Only Error goes back to Idle, so calling this while Loading or after Success leaves the
        // state as it is.
        if (_loginState.value is UiState.Error) {
            _loginState.value = UiState.Idle
        }
    }

    // Place an order for the selected service with the checkout field inputs
    fun submitOrder(
        clientName: String,
        clientPhone: String,
        projectPurpose: String,
        paymentMethod: String
    ) {
        // Read before launching, so the service used is the one selected at call time, and with no
        // selection no state changes.
        val service = _selectedServiceForOrder.value ?: return
        
        viewModelScope.launch {
            _orderPlacementState.value = UiState.Loading
            if (clientName.isBlank() || clientPhone.isBlank()) {
                _orderPlacementState.value = UiState.Error("Name and Phone number are required.")
                return@launch
            }
            // Any Exception from placeOrder ends the coroutine with Error, and no order gets
            // selected for detail.
            val order = try {
                repository.placeOrder(
                    service,
                    clientName,
                    clientPhone,
                    projectPurpose,
                    paymentMethod
                )
            } catch (e: Exception) {
                // The server did not take the order, so it is not placed
                _orderPlacementState.value = UiState.Error("Order not placed: ${e.message}")
                return@launch
            }
            // The detail view shows this order only once allOrders holds an entry with the same
            // id; until then selectedOrderForDetail stays null.
            _orderPlacementState.value = UiState.Success(order)
            // Select the newly placed order for the detail view
            _selectedOrderId.value = order.id
        }
    }

    /**
     * Moves to Idle from any state, Loading included.
     */
    fun resetOrderPlacementState() {
        _orderPlacementState.value = UiState.Idle
    }

    // Admin Actions
    fun adminAcceptOrder(orderId: String) {
        repository.acceptOrder(orderId)
    }

    fun adminDeleteOrder(orderId: String) {
        repository.deleteOrder(orderId)
    }

    fun adminUpdateOrderStatus(
        orderId: String,
        newStatus: OrderStatus,
        progressPercent: Int,
        remarkText: String
    ) {
        repository.updateOrderStatusAndRemark(orderId, newStatus, progressPercent, remarkText)
    }

    fun adminSaveService(service: ServiceItem) {
        repository.addOrUpdateService(service)
    }

    fun adminDeleteService(serviceId: String) {
        repository.deleteService(serviceId)
    }

    fun adminCreateClient(
        clientId: String, 
        pass: String, 
        name: String, 
        phone: String, 
        email: String, 
        company: String
    ): ClientUser {
        // Unlike login and submitOrder, this runs on the caller's thread and returns the
        // repository's ClientUser directly.
        return repository.registerNewClientAccount(clientId, pass, name, phone, email, company)
    }

    fun adminUpdateClient(clientUser: ClientUser) {
        repository.updateClientAccount(clientUser)
    }

    fun updateUserProfile(
        name: String,
        phone: String,
        email: String,
        pass: String,
        company: String
    ) {
        repository.updateUserProfile(name, phone, email, pass, company)
    }
}
