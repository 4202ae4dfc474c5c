/*
 * Converts ApiResponse to and from JSON with Moshi, handing each field to a per-type adapter
 * fetched once from the Moshi instance at construction. fromJson walks the object key by key and
 * matches names through the options table, whose index order drives both the when branches and the
 * bit positions in a presence mask. When all eleven keys were seen, it calls the normal
 * constructor. Otherwise it calls the Kotlin default-arguments constructor, found by reflection
 * and cached in constructorRef, so absent keys get the data class defaults. toJson writes every
 * field name in a fixed order.
 */
package com.example.network

import com.example.model.AdSettings
import com.example.model.AppVersionInfo
import com.example.model.ClientUser
import com.example.model.ServiceItem
import com.example.model.ServiceOrder
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ApiResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ApiResponse>() {
  /**
   * A name's index in this list is both the selectName result and the mask bit cleared for that
   * key, so reordering names without changing the branches and masks would put values into the
   * wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "message", "user",
      "service", "services", "order", "orders", "client", "clients", "appVersion", "adSettings")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  /**
   * Also used for the client key, since user and client share the ClientUser type.
   */
  private val nullableClientUserAdapter: JsonAdapter<ClientUser?> = moshi.adapter(ClientUser::class.java,
      emptySet(), "user")

  private val nullableServiceItemAdapter: JsonAdapter<ServiceItem?> =
      moshi.adapter(ServiceItem::class.java, emptySet(), "service")

  /**
   * Built from a parameterized List type so each element goes through the model's own adapter.
   */
  private val nullableListOfServiceItemAdapter: JsonAdapter<List<ServiceItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ServiceItem::class.java),
      emptySet(), "services")

  private val nullableServiceOrderAdapter: JsonAdapter<ServiceOrder?> =
      moshi.adapter(ServiceOrder::class.java, emptySet(), "order")

  private val nullableListOfServiceOrderAdapter: JsonAdapter<List<ServiceOrder>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ServiceOrder::class.java),
      emptySet(), "orders")

  private val nullableListOfClientUserAdapter: JsonAdapter<List<ClientUser>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ClientUser::class.java),
      emptySet(), "clients")

  private val nullableAppVersionInfoAdapter: JsonAdapter<AppVersionInfo?> =
      moshi.adapter(AppVersionInfo::class.java, emptySet(), "appVersion")

  private val nullableAdSettingsAdapter: JsonAdapter<AdSettings?> = moshi.adapter(AdSettings::class.java,
      emptySet(), "adSettings")

  @Volatile
  private var constructorRef: Constructor<ApiResponse>? = null

  public override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("ApiResponse").append(')') }

  public override fun fromJson(reader: JsonReader): ApiResponse {
    // Starts as false, matching the data class default, so a missing key still yields false on
    // either construction path.
    var success: Boolean? = false
    var message: String? = null
    var user: ClientUser? = null
    var service: ServiceItem? = null
    var services: List<ServiceItem>? = null
    var order: ServiceOrder? = null
    var orders: List<ServiceOrder>? = null
    var client: ClientUser? = null
    var clients: List<ClientUser>? = null
    var appVersion: AppVersionInfo? = null
    var adSettings: AdSettings? = null
    // All 32 bits set. Bit i is cleared when the key at options index i is read, so the bits still
    // set mark keys that are missing.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Keys may arrive in any order. A repeated key overwrites the earlier value and clears a bit
      // that is already clear.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping unknown keys lets the server add fields without breaking parsing.
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null here throws rather than falling back to false, while the other
          // keys accept null.
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
          // Each branch clears only its own bit: 0xfffffffe zeroes bit 0, 0xfffffffd zeroes bit 1,
          // and so on up to bit 10.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          user = nullableClientUserAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          service = nullableServiceItemAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          services = nullableListOfServiceItemAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          order = nullableServiceOrderAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          orders = nullableListOfServiceOrderAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          client = nullableClientUserAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          clients = nullableListOfClientUserAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          appVersion = nullableAppVersionInfoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          adSettings = nullableAdSettingsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // This is equal only when bits 0 to 10, one per key, are all cleared, since -1 with its eleven
    // low bits zeroed is 0xfffff800.
    return if (mask0 == 0xfffff800.toInt()) {
      // Every property was present in the JSON
      return ApiResponse(
        success = success!!, 
        message = message, 
        user = user, 
        service = service, 
        services = services, 
        order = order, 
        orders = orders, 
        client = client, 
        clients = clients, 
        appVersion = appVersion, 
        adSettings = adSettings
      )
    } else {
      // Some properties were missing; the synthetic constructor fills in their defaults
      val localConstructor: Constructor<ApiResponse> = this.constructorRef ?:
          ApiResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          String::class.java, ClientUser::class.java, ServiceItem::class.java,
          List::class.java, ServiceOrder::class.java, List::class.java, ClientUser::class.java,
          List::class.java, AppVersionInfo::class.java, AdSettings::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // Caches the reflective lookup so later partial responses skip getDeclaredConstructor.
          this.constructorRef = it }
      // Worked case: {"success":true,"message":"ok"} leaves mask0 at 0xfffffffc. Bits 2 to 10 are
      // still set, so the constructor uses null defaults for the other nine fields, while success
      // and message keep the values read. The trailing null fills the marker parameter.
      localConstructor.newInstance(
        success,
        message,
        user,
        service,
        services,
        order,
        orders,
        client,
        clients,
        appVersion,
        adSettings,
         mask0, 
        null
      )
    }
  }

  /**
   * Writes all eleven names in declaration order. Whether null-valued fields appear in the output
   * depends on the writer's serialize-nulls setting.
   */
  public override fun toJson(writer: JsonWriter, value: ApiResponse?) {
    if (value == null) {
      // A null top-level value is rejected here instead of being written as JSON null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value.success)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value.message)
    writer.name("user")
    nullableClientUserAdapter.toJson(writer, value.user)
    writer.name("service")
    nullableServiceItemAdapter.toJson(writer, value.service)
    writer.name("services")
    nullableListOfServiceItemAdapter.toJson(writer, value.services)
    writer.name("order")
    nullableServiceOrderAdapter.toJson(writer, value.order)
    writer.name("orders")
    nullableListOfServiceOrderAdapter.toJson(writer, value.orders)
    writer.name("client")
    nullableClientUserAdapter.toJson(writer, value.client)
    writer.name("clients")
    nullableListOfClientUserAdapter.toJson(writer, value.clients)
    writer.name("appVersion")
    nullableAppVersionInfoAdapter.toJson(writer, value.appVersion)
    writer.name("adSettings")
    nullableAdSettingsAdapter.toJson(writer, value.adSettings)
    writer.endObject()
  }
}
