// Stand-in for the studio's PHP backend (api.php on a host we don't have): a small HTTP server on
// 127.0.0.1 that answers api.php?action=… for every action of ApiService, in ApiResponse's JSON
// shape, working on its own state. It starts empty; whoever starts it adds accounts, services,
// orders, the app version and the ad settings, and the rest comes through its actions.
package backend

import com.example.model.AdSettings
import com.example.model.AppVersionInfo
import com.example.model.ClientUser
import com.example.model.OrderRemark
import com.example.model.OrderStatus
import com.example.model.ServiceItem
import com.example.model.ServiceOrder
import com.example.network.ApiResponse
import com.example.network.LoginRequest
import com.example.network.UpdateOrderRequest
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class StandInBackend {
    val clients = CopyOnWriteArrayList<ClientUser>()
    val services = CopyOnWriteArrayList<ServiceItem>()
    val orders = CopyOnWriteArrayList<ServiceOrder>()
    /** Every URL asked for, path and query. */
    val requests = CopyOnWriteArrayList<String>()
    @Volatile var appVersion: AppVersionInfo? = null
    @Volatile var adSettings: AdSettings? = null

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val mapAdapter = moshi.adapter<Map<String, Any?>>(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
    )
    private var server: HttpServer? = null

    /** Starts on a free port of 127.0.0.1 and gives the base URL that api.php lies under. */
    fun start(): String {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.createContext("/") { exchange -> exchange.use { handle(it) } }
        http.start()
        server = http
        return "http://127.0.0.1:${http.address.port}/"
    }

    fun stop() {
        server?.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        requests.add(exchange.requestURI.toString())
        if (exchange.requestURI.path != "/api.php") {
            send(exchange, 404, "Not Found")
            return
        }
        val query = parseForm(exchange.requestURI.rawQuery)
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val isJson = exchange.requestHeaders.getFirst("Content-Type").orEmpty().contains("json")
        val form = if (isJson) emptyMap() else parseForm(body)
        val response = synchronized(this) { answer(query["action"].orEmpty(), query, form, body) }
        send(exchange, 200, moshi.adapter(ApiResponse::class.java).toJson(response))
    }

    private fun answer(action: String, query: Map<String, String>, form: Map<String, String>, body: String): ApiResponse =
        when (action) {
            "login" -> {
                val request = if (form.isEmpty() && body.isNotBlank()) moshi.adapter(LoginRequest::class.java).fromJson(body)!!
                else LoginRequest(form["clientId"] ?: query["clientId"].orEmpty(), form["password"] ?: query["password"].orEmpty())
                val user = clients.find { it.clientId.equals(request.clientId.trim(), ignoreCase = true) && it.password == request.password }
                if (user != null) ApiResponse(success = true, user = user)
                else ApiResponse(success = false, message = "Invalid Client ID or Password.")
            }
            "get_services" -> ApiResponse(success = true, services = services.toList())
            "save_service" -> {
                val sent = moshi.adapter(ServiceItem::class.java).fromJson(body)!!
                val saved = if (sent.id.isBlank()) sent.copy(id = newId("srv")) else sent
                upsert(services, saved) { it.id == saved.id }
                ApiResponse(success = true, service = saved)
            }
            "delete_service" -> {
                val id = mapAdapter.fromJson(body)?.get("id")
                ApiResponse(success = services.removeIf { it.id == id })
            }
            "place_order" -> {
                val order = moshi.adapter(ServiceOrder::class.java).fromJson(body)!!
                upsert(orders, order) { it.id == order.id }
                ApiResponse(success = true, order = order)
            }
            "get_orders" -> ApiResponse(
                success = true,
                orders = if (query["is_admin"] == "true") orders.toList()
                else orders.filter { it.clientId.equals(query["client_id"].orEmpty(), ignoreCase = true) }
            )
            "accept_order" -> updateOrder(mapAdapter.fromJson(body)?.get("orderId") as String?) {
                it.copy(
                    orderStatus = OrderStatus.ACCEPTED,
                    progressPercentage = 20,
                    remarks = it.remarks + remark("Order Accepted. Project work started.", 20)
                )
            }
            "update_order_status" -> {
                val request = moshi.adapter(UpdateOrderRequest::class.java).fromJson(body)!!
                updateOrder(request.orderId) {
                    it.copy(
                        orderStatus = OrderStatus.valueOf(request.status),
                        progressPercentage = request.progress.coerceIn(0, 100),
                        remarks = if (request.remarkText.isBlank()) it.remarks else it.remarks + remark(request.remarkText, request.progress)
                    )
                }
            }
            "delete_order" -> {
                val id = mapAdapter.fromJson(body)?.get("orderId")
                ApiResponse(success = orders.removeIf { it.id == id || it.invoiceNumber == id })
            }
            "get_clients" -> ApiResponse(success = true, clients = clients.toList())
            "create_client", "update_client", "update_profile" -> {
                val sent = moshi.adapter(ClientUser::class.java).fromJson(body)!!
                val client = if (sent.id.isBlank()) sent.copy(id = newId("usr")) else sent
                val known = clients.any { it.id == client.id || it.clientId.equals(client.clientId, ignoreCase = true) }
                if (action == "create_client" && known) ApiResponse(success = false, message = "Client ID already exists.")
                else if (action != "create_client" && !known) ApiResponse(success = false, message = "Client not found.")
                else {
                    upsert(clients, client) { it.id == client.id || it.clientId.equals(client.clientId, ignoreCase = true) }
                    ApiResponse(success = true, client = client)
                }
            }
            "get_app_version" -> ApiResponse(success = appVersion != null, appVersion = appVersion)
            "get_ad_settings" -> ApiResponse(success = adSettings != null, adSettings = adSettings)
            else -> ApiResponse(success = false, message = "Unknown action: $action")
        }

    private fun updateOrder(orderId: String?, change: (ServiceOrder) -> ServiceOrder): ApiResponse {
        val index = orders.indexOfFirst { it.id == orderId || it.invoiceNumber == orderId }
        if (index < 0) return ApiResponse(success = false, message = "Order not found.")
        orders[index] = change(orders[index]).copy(lastUpdated = System.currentTimeMillis())
        return ApiResponse(success = true, order = orders[index])
    }

    private fun remark(text: String, progress: Int) =
        OrderRemark(timestamp = System.currentTimeMillis(), author = "Studio Admin", text = text, progressPercent = progress)

    private fun <T> upsert(list: MutableList<T>, item: T, same: (T) -> Boolean) {
        val index = list.indexOfFirst(same)
        if (index >= 0) list[index] = item else list.add(item)
    }

    private fun newId(prefix: String) = "${prefix}_${UUID.randomUUID().toString().take(8)}"

    private fun parseForm(text: String?): Map<String, String> =
        text.orEmpty().split('&').filter { '=' in it }.associate {
            val (key, value) = it.split('=', limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun send(exchange: HttpExchange, code: Int, text: String) {
        val bytes = text.toByteArray()
        exchange.responseHeaders.add("Content-Type", if (code == 200) "application/json" else "text/plain")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
