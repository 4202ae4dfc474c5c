/*
 * Converts a JSON object to and from LoginRequest, mapping the names "clientId" and "password" to
 * its two string fields. fromJson reads the names in any order, skips unknown ones, and checks
 * only after the closing brace that both were seen; toJson writes both in a fixed order.
 */
package com.example.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * JsonAdapter for LoginRequest that requires both "clientId" and "password" and skips unknown names.
 */
class LoginRequestJsonAdapter(moshi: Moshi) : JsonAdapter<LoginRequest>() {
    /**
     * Each name's position here is the index selectName returns, so reordering this list would
     * swap the branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("clientId", "password")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "clientId")

    override fun fromJson(reader: JsonReader): LoginRequest {
        reader.beginObject()
        var clientIdVal: String? = null
        var passwordVal: String? = null

        while (reader.hasNext()) {
            // Example: {"clientId":"a","x":1,"password":"b"} selects 0, -1, 1 and yields
            // LoginRequest("a", "b"); a repeated name keeps its last value.
            when (reader.selectName(options)) {
                0 -> {
                    clientIdVal = stringAdapter.fromJson(reader)
                    if (clientIdVal == null) {
                        throw com.squareup.moshi.internal.Util.unexpectedNull("clientId", "clientId", reader)
                    }
                }
                1 -> {
                    passwordVal = stringAdapter.fromJson(reader)
                    if (passwordVal == null) {
                        throw com.squareup.moshi.internal.Util.unexpectedNull("password", "password", reader)
                    }
                }
                -1 -> {
                    // The name and its value must both be consumed, or the next selectName would
                    // land on the unknown value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // An explicit null already threw inside the loop, so reaching here null means the key
        // never appeared.
        if (clientIdVal == null) {
            throw com.squareup.moshi.internal.Util.missingProperty("clientId", "clientId", reader)
        }
        if (passwordVal == null) {
            throw com.squareup.moshi.internal.Util.missingProperty("password", "password", reader)
        }
        return LoginRequest(clientIdVal, passwordVal)
    }

    override fun toJson(writer: JsonWriter, value: LoginRequest?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("clientId")
        stringAdapter.toJson(writer, value.clientId)
        writer.name("password")
        stringAdapter.toJson(writer, value.password)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LoginRequest)"
}
