/*
 * Converts ClientUser to and from a nine-key JSON object through shared string, boolean and
 * nullable-long adapters. fromJson skips unknown keys, rejects JSON null for every key except
 * createdAt, and clears one mask bit for each key it reads. If all nine keys are present, it calls
 * the ordinary constructor. Otherwise a cached reflective constructor receives the mask and uses
 * ClientUser's declared defaults for the keys that were not read. toJson writes every non-null
 * property.
 */
package com.example.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ClientUserJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ClientUser>() {
    /**
     * A name's position in this list is the branch index below and the position of the bit that
     * branch clears, from id at 1 up to createdAt at 256.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "clientId", "password",
        "name", "phone", "email", "companyName", "isAdmin", "createdAt")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "isAdmin")

    /**
     * Uses the boxed Long type, so a JSON null decodes to null instead of failing.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "createdAt")

    /**
     * Filled on the first read that lacks a key and reused after that; volatile makes it visible
     * to other threads, and a race only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ClientUser>? = null

    /**
     * 32 is the exact length of the result: a 21-character prefix, 10 for the type name and 1 for
     * the closing parenthesis.
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("ClientUser").append(')')
    }

    override fun fromJson(reader: JsonReader): ClientUser {
        var id: String? = null
        var clientId: String? = null
        var password: String? = null
        var name: String? = null
        var phone: String? = null
        var email: String? = null
        var companyName: String? = null
        // isAdmin starts false rather than null because the reflective call unboxes it into a
        // boolean parameter; createdAt is a boxed Long, so null is acceptable there.
        var isAdmin: Boolean? = false
        var createdAt: Long? = null
        // The low nine bits are the ones that matter; a repeated key overwrites the value, and its
        // bit stays cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    clientId = stringAdapter.fromJson(reader)
                    if (clientId == null) {
                        throw Util.unexpectedNull("clientId", "clientId", reader)
                    }
                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    password = stringAdapter.fromJson(reader)
                    if (password == null) {
                        throw Util.unexpectedNull("password", "password", reader)
                    }
                    mask0 = mask0 and (4.inv())
                }
                3 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                    mask0 = mask0 and (8.inv())
                }
                4 -> {
                    phone = stringAdapter.fromJson(reader)
                    if (phone == null) {
                        throw Util.unexpectedNull("phone", "phone", reader)
                    }
                    mask0 = mask0 and (16.inv())
                }
                5 -> {
                    email = stringAdapter.fromJson(reader)
                    if (email == null) {
                        throw Util.unexpectedNull("email", "email", reader)
                    }
                    mask0 = mask0 and (32.inv())
                }
                6 -> {
                    companyName = stringAdapter.fromJson(reader)
                    if (companyName == null) {
                        throw Util.unexpectedNull("companyName", "companyName", reader)
                    }
                    mask0 = mask0 and (64.inv())
                }
                7 -> {
                    isAdmin = booleanAdapter.fromJson(reader)
                    if (isAdmin == null) {
                        throw Util.unexpectedNull("isAdmin", "isAdmin", reader)
                    }
                    mask0 = mask0 and (128.inv())
                }
                8 -> {
                    // No null check here: an explicit null is kept and, because the bit is still
                    // cleared, it replaces the 0L default; only an absent key yields 0L.
                    createdAt = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and (256.inv())
                }
            }
        }
        reader.endObject()
        // 0xFFFFFE00 has exactly the low nine bits clear, which means every key was read.
        if (mask0 == 0xFFFFFE00.toInt()) {
            // All parameters are present
            return ClientUser(
                id = id!!,
                clientId = clientId!!,
                password = password!!,
                name = name!!,
                phone = phone!!,
                email = email!!,
                companyName = companyName!!,
                isAdmin = isAdmin!!,
                createdAt = createdAt
            )
        } else {
            // Example: {"id":"a","isAdmin":true} leaves mask 0xFFFFFF7E, so clientId through
            // companyName and createdAt take their declared defaults, while id and isAdmin keep
            // the values read.
            val localConstructor: Constructor<ClientUser> = this.constructorRef ?:
                ClientUser::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, Boolean::class.javaPrimitiveType, Long::class.javaObjectType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            // The trailing null fills the marker parameter, which only selects this constructor's
            // signature.
            return localConstructor.newInstance(
                id,
                clientId,
                password,
                name,
                phone,
                email,
                companyName,
                isAdmin,
                createdAt,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ClientUser?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys go out in options order, each through the adapter that fromJson uses for it.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("clientId")
        stringAdapter.toJson(writer, value_.clientId)
        writer.name("password")
        stringAdapter.toJson(writer, value_.password)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("phone")
        stringAdapter.toJson(writer, value_.phone)
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.name("companyName")
        stringAdapter.toJson(writer, value_.companyName)
        writer.name("isAdmin")
        booleanAdapter.toJson(writer, value_.isAdmin)
        writer.name("createdAt")
        nullableLongAdapter.toJson(writer, value_.createdAt)
        writer.endObject()
    }
}
