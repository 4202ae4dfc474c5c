/*
 * Declares the Retrofit endpoints of the backend. Each is a suspend call to api.php, with the
 * action chosen by a query parameter in the path, and each returns the shared ApiResponse
 * envelope. Wrapping the result in Response lets callers inspect the HTTP status themselves,
 * because Retrofit then does not throw on non-2xx replies; network failures still throw.
 */
package com.example.network

import com.example.model.ClientUser
import com.example.model.ServiceItem
import com.example.model.ServiceOrder
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {
    /**
     * Sends the credentials as a JSON body through LoginRequest. loginForm and loginGet send the
     * same two fields form-encoded to the same action.
     */
    @POST("api.php?action=login")
    suspend fun login(@Body request: LoginRequest): Response<ApiResponse>

    @FormUrlEncoded
    @POST("api.php?action=login")
    suspend fun loginForm(
        @Field("clientId") clientId: String,
        @Field("password") password: String
    ): Response<ApiResponse>

    // Sent as a form body, so the password stays out of the URL
    @FormUrlEncoded
    @POST("api.php?action=login")
    suspend fun loginGet(
        @Field("clientId") clientId: String,
        @Field("password") password: String
    ): Response<ApiResponse>

    @GET("api.php?action=get_services")
    suspend fun getServices(): Response<ApiResponse>

    @POST("api.php?action=save_service")
    suspend fun saveService(@Body service: ServiceItem): Response<ApiResponse>

    /**
     * The body keys are whatever the caller puts in the map, and nothing here fixes their names;
     * acceptOrder and deleteOrder work the same way.
     */
    @POST("api.php?action=delete_service")
    suspend fun deleteService(@Body body: Map<String, String>): Response<ApiResponse>

    @POST("api.php?action=place_order")
    suspend fun placeOrder(@Body order: ServiceOrder): Response<ApiResponse>

    /**
     * Both values are always sent as query parameters, so the defaults produce client_id with an
     * empty value and is_admin=false rather than leaving them out.
     */
    @GET("api.php?action=get_orders")
    suspend fun getOrders(
        @Query("client_id") clientId: String = "",
        @Query("is_admin") isAdmin: Boolean = false
    ): Response<ApiResponse>

    @POST("api.php?action=update_order_status")
    suspend fun updateOrderStatus(@Body request: UpdateOrderRequest): Response<ApiResponse>

    @POST("api.php?action=accept_order")
    suspend fun acceptOrder(@Body body: Map<String, String>): Response<ApiResponse>

    @POST("api.php?action=delete_order")
    suspend fun deleteOrder(@Body body: Map<String, String>): Response<ApiResponse>

    @GET("api.php?action=get_clients")
    suspend fun getClients(): Response<ApiResponse>

    @POST("api.php?action=create_client")
    suspend fun createClient(@Body client: ClientUser): Response<ApiResponse>

    @POST("api.php?action=update_client")
    suspend fun updateClient(@Body client: ClientUser): Response<ApiResponse>

    @POST("api.php?action=update_profile")
    suspend fun updateProfile(@Body client: ClientUser): Response<ApiResponse>

    @GET("api.php?action=get_app_version")
    suspend fun getAppVersion(): Response<ApiResponse>

    @GET("api.php?action=get_ad_settings")
    suspend fun getAdSettings(): Response<ApiResponse>
}
