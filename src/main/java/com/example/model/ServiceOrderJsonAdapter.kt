/*
 * Reads and writes ServiceOrder as a JSON object through Moshi, handing each property value to a
 * per-type adapter that the Moshi instance supplies when the adapter is built. Reading matches
 * each key against a fixed name table, keeps the value in a local and clears one bit of an int
 * mask per recognised key. If all sixteen keys were seen, the primary constructor is called
 * directly. Otherwise a reflectively found constructor receives the mask, so that Kotlin's default
 * arguments fill the absent properties. The cached constructor is the only state kept between
 * calls.
 */
package com.example.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Property adapters are resolved once here and reused for every read and write.
 */
class ServiceOrderJsonAdapter(moshi: Moshi):
        JsonAdapter<ServiceOrder>() {
    /**
     * Position in this list is the index selectName returns, and it must match both the when
     * branch and the mask bit: "id" is 0 with bit 0x1, "lastUpdated" is 15 with bit 0x8000.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "id", "invoiceNumber", "clientId", "clientName", "clientPhone", "serviceId", "serviceTitle",
            "priceAmount", "projectPurpose", "paymentMethod", "paymentStatus", "orderStatus",
            "progressPercentage", "remarks", "createdAt", "lastUpdated"
    )

    /**
     * Shared by all ten String properties.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
            "priceAmount")

    private val orderStatusAdapter: JsonAdapter<OrderStatus> = moshi.adapter(OrderStatus::class.java,
            emptySet(), "orderStatus")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "progressPercentage")

    /**
     * Built from a parameterized List<OrderRemark> type, so the element type reaches the list
     * adapter despite erasure.
     */
    private val listOfOrderRemarkAdapter: JsonAdapter<List<OrderRemark>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, OrderRemark::class.java),
            emptySet(), "remarks")

    /**
     * Uses the boxed Long type so null is a legal result; createdAt and lastUpdated are the only
     * properties read without a null check.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "createdAt")

    @Volatile
    private var constructorRef: Constructor<ServiceOrder>? = null

    override fun fromJson(reader: JsonReader): ServiceOrder {
        var id: String? = null
        var invoiceNumber: String? = null
        var clientId: String? = null
        var clientName: String? = null
        var clientPhone: String? = null
        var serviceId: String? = null
        var serviceTitle: String? = null
        // priceAmount and progressPercentage start at 0.0 and 0 rather than null because the
        // reflective path passes them to primitive parameters, where null would make newInstance
        // fail; when absent, the mask makes the constructor ignore them.
        var priceAmount: Double? = 0.0
        var projectPurpose: String? = null
        var paymentMethod: String? = null
        var paymentStatus: String? = null
        var orderStatus: OrderStatus? = null
        var progressPercentage: Int? = 0
        var remarks: List<OrderRemark>? = null
        var createdAt: Long? = null
        var lastUpdated: Long? = null
        // Each bit still set marks a property that was absent from the JSON.
        var mask0 = -1
        // mask0 starts at -1 with all 32 bits set, and only the low 16 are ever cleared, so a
        // fully populated object ends at 0xffff0000.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName yields the key's index in options, or -1 for a name not in the table.
            when (reader.selectName(options)) {
            -1 -> {
                // Unknown name, skip it.
                reader.skipName()
                // Drops the whole value, including any nested object or array.
                reader.skipValue()
            }
            0 -> {
                // An explicit JSON null for a non-null property throws a JsonDataException naming
                // the property and reader path, whereas a missing key only leaves its bit set.
                id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                mask0 = mask0 and 0x00000001.inv()
            }
            1 -> {
                invoiceNumber = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("invoiceNumber", "invoiceNumber", reader)
                // A repeated key overwrites the earlier value, and clearing an already cleared bit
                // changes nothing.
                mask0 = mask0 and 0x00000002.inv()
            }
            2 -> {
                clientId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("clientId",
                        "clientId", reader)
                mask0 = mask0 and 0x00000004.inv()
            }
            3 -> {
                clientName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "clientName",
                        "clientName", reader)
                mask0 = mask0 and 0x00000008.inv()
            }
            4 -> {
                clientPhone = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "clientPhone", "clientPhone", reader)
                mask0 = mask0 and 0x00000010.inv()
            }
            5 -> {
                serviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("serviceId",
                        "serviceId", reader)
                mask0 = mask0 and 0x00000020.inv()
            }
            6 -> {
                serviceTitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "serviceTitle", "serviceTitle", reader)
                mask0 = mask0 and 0x00000040.inv()
            }
            7 -> {
                priceAmount = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "priceAmount",
                        "priceAmount", reader)
                mask0 = mask0 and 0x00000080.inv()
            }
            8 -> {
                projectPurpose = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "projectPurpose", "projectPurpose", reader)
                mask0 = mask0 and 0x00000100.inv()
            }
            9 -> {
                paymentMethod = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "paymentMethod", "paymentMethod", reader)
                mask0 = mask0 and 0x00000200.inv()
            }
            10 -> {
                paymentStatus = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "paymentStatus", "paymentStatus", reader)
                mask0 = mask0 and 0x00000400.inv()
            }
            11 -> {
                orderStatus = orderStatusAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "orderStatus", "orderStatus", reader)
                mask0 = mask0 and 0x00000800.inv()
            }
            12 -> {
                progressPercentage = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "progressPercentage", "progressPercentage", reader)
                mask0 = mask0 and 0x00001000.inv()
            }
            13 -> {
                remarks = listOfOrderRemarkAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "remarks", "remarks", reader)
                mask0 = mask0 and 0x00002000.inv()
            }
            14 -> {
                // A JSON null is kept as null and still clears the bit, so an explicit null
                // reaches the object as null while an absent key lets the constructor default
                // apply.
                createdAt = nullableLongAdapter.fromJson(reader)
                mask0 = mask0 and 0x00004000.inv()
            }
            15 -> {
                lastUpdated = nullableLongAdapter.fromJson(reader)
                mask0 = mask0 and 0x00008000.inv()
            }
            else -> {}
            }
        }
        reader.endObject()
        // The direct path needs all 16 low bits cleared; e.g. with only remarks missing, bit
        // 0x2000 stays set, mask0 is 0xffff2000, and the reflective path runs.
        @Suppress("UNCHECKED_CAST")
        return if (mask0 == 0xffff0000.toInt()) {
            // Every key was seen and each non-null one either got a value or threw, so these !!
            // cannot fail here.
            ServiceOrder(
                    id = id!!,
                    invoiceNumber = invoiceNumber!!,
                    clientId = clientId!!,
                    clientName = clientName!!,
                    clientPhone = clientPhone!!,
                    serviceId = serviceId!!,
                    serviceTitle = serviceTitle!!,
                    priceAmount = priceAmount!!,
                    projectPurpose = projectPurpose!!,
                    paymentMethod = paymentMethod!!,
                    paymentStatus = paymentStatus!!,
                    orderStatus = orderStatus!!,
                    progressPercentage = progressPercentage!!,
                    remarks = remarks!!,
                    createdAt = createdAt,
                    lastUpdated = lastUpdated
            )
        } else {
            // The parameter list is the 16 property types, then the int mask and the marker; price
            // and progress use primitive classes to match the declared parameters, or
            // getDeclaredConstructor throws NoSuchMethodException.
            val localConstructor = this.constructorRef ?:
                    ServiceOrder::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, Double::class.javaPrimitiveType,
                    String::class.java, String::class.java, String::class.java, OrderStatus::class.java,
                    Int::class.javaPrimitiveType, List::class.java, Long::class.javaObjectType,
                    Long::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // Each bit set in mask0 makes the constructor ignore the passed value for that
            // parameter and use its default instead.
            localConstructor.newInstance(
                    id,
                    invoiceNumber,
                    clientId,
                    clientName,
                    clientPhone,
                    serviceId,
                    serviceTitle,
                    priceAmount,
                    projectPurpose,
                    paymentMethod,
                    paymentStatus,
                    orderStatus,
                    progressPercentage,
                    remarks,
                    createdAt,
                    lastUpdated,
                    mask0, /* DefaultConstructorMarker */ null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: ServiceOrder?) {
        // A null order is refused outright rather than written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All sixteen keys are always written, in the same order as the options table.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("invoiceNumber")
        stringAdapter.toJson(writer, value_.invoiceNumber)
        writer.name("clientId")
        stringAdapter.toJson(writer, value_.clientId)
        writer.name("clientName")
        stringAdapter.toJson(writer, value_.clientName)
        writer.name("clientPhone")
        stringAdapter.toJson(writer, value_.clientPhone)
        writer.name("serviceId")
        stringAdapter.toJson(writer, value_.serviceId)
        writer.name("serviceTitle")
        stringAdapter.toJson(writer, value_.serviceTitle)
        writer.name("priceAmount")
        doubleAdapter.toJson(writer, value_.priceAmount)
        writer.name("projectPurpose")
        stringAdapter.toJson(writer, value_.projectPurpose)
        writer.name("paymentMethod")
        stringAdapter.toJson(writer, value_.paymentMethod)
        writer.name("paymentStatus")
        stringAdapter.toJson(writer, value_.paymentStatus)
        writer.name("orderStatus")
        orderStatusAdapter.toJson(writer, value_.orderStatus)
        writer.name("progressPercentage")
        intAdapter.toJson(writer, value_.progressPercentage)
        writer.name("remarks")
        listOfOrderRemarkAdapter.toJson(writer, value_.remarks)
        writer.name("createdAt")
        // A null timestamp is passed to the writer as null; whether its key then appears depends
        // on the writer's serializeNulls setting.
        nullableLongAdapter.toJson(writer, value_.createdAt)
        writer.name("lastUpdated")
        nullableLongAdapter.toJson(writer, value_.lastUpdated)
        writer.endObject()
    }

    /**
     * The capacity of 34 is exactly the length of the result: 21 characters of
     * "GeneratedJsonAdapter(", 12 of "ServiceOrder" and 1 of ")".
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("ServiceOrder").append(')')
    }
}
