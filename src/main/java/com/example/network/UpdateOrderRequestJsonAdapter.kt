/*
 * Converts a JSON object to and from UpdateOrderRequest, mapping four names to three String fields
 * and one Int. fromJson collects each value into a nullable local as names arrive in any order,
 * skips unknown names and rejects an explicit null at once. After the closing brace it throws for
 * any field never seen. toJson writes all four in a fixed order.
 */
package com.example.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * JsonAdapter for UpdateOrderRequest that requires all four fields and skips unknown names.
 */
class UpdateOrderRequestJsonAdapter(moshi: Moshi) : JsonAdapter<UpdateOrderRequest>() {
    /**
     * The index of each name here is what selectName returns and what the branches below match, so
     * both must keep the same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("orderId", "status", "progress", "remarkText")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "orderId")
    /**
     * progress is held as Int? during reading, so 0 stays a valid value and only null means the
     * key was never read.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "progress")

    override fun fromJson(reader: JsonReader): UpdateOrderRequest {
        reader.beginObject()
        var orderIdVal: String? = null
        var statusVal: String? = null
        var progressVal: Int? = null
        var remarkVal: String? = null

        while (reader.hasNext()) {
            // Example: {"orderId":"7","status":"done","progress":0,"remarkText":"","extra":true}
            // selects 0, 1, 2, 3, -1 and yields UpdateOrderRequest("7", "done", 0, ""). A repeated
            // name overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> {
                    orderIdVal = stringAdapter.fromJson(reader)
                    if (orderIdVal == null) {
                        throw com.squareup.moshi.internal.Util.unexpectedNull("orderId", "orderId", reader)
                    }
                }
                1 -> {
                    statusVal = stringAdapter.fromJson(reader)
                    if (statusVal == null) {
                        throw com.squareup.moshi.internal.Util.unexpectedNull("status", "status", reader)
                    }
                }
                2 -> {
                    progressVal = intAdapter.fromJson(reader)
                    if (progressVal == null) {
                        throw com.squareup.moshi.internal.Util.unexpectedNull("progress", "progress", reader)
                    }
                }
                3 -> {
                    remarkVal = stringAdapter.fromJson(reader)
                    if (remarkVal == null) {
                        throw com.squareup.moshi.internal.Util.unexpectedNull("remarkText", "remarkText", reader)
                    }
                }
                -1 -> {
                    // Both the unknown name and its value must be consumed to keep the reader
                    // aligned for the next selectName.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // These checks run in field order, so when several fields are absent only the first of
        // them, here orderId, is reported.
        if (orderIdVal == null) {
            throw com.squareup.moshi.internal.Util.missingProperty("orderId", "orderId", reader)
        }
        if (statusVal == null) {
            throw com.squareup.moshi.internal.Util.missingProperty("status", "status", reader)
        }
        if (progressVal == null) {
            throw com.squareup.moshi.internal.Util.missingProperty("progress", "progress", reader)
        }
        // progress is known non-null at this point; the local holds it as a plain Int for the
        // constructor.
        val localProgress = progressVal!!
        if (remarkVal == null) {
            throw com.squareup.moshi.internal.Util.missingProperty("remarkText", "remarkText", reader)
        }

        return UpdateOrderRequest(orderId = orderIdVal, status = statusVal, progress = localProgress, remarkText = remarkVal)
    }

    override fun toJson(writer: JsonWriter, value: UpdateOrderRequest?) {
        // A null value is refused rather than written as JSON null.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("orderId")
        stringAdapter.toJson(writer, value.orderId)
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.name("progress")
        intAdapter.toJson(writer, value.progress)
        writer.name("remarkText")
        stringAdapter.toJson(writer, value.remarkText)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(UpdateOrderRequest)"
}
