/*
 * Converts AppVersionInfo to and from a six-key JSON object using shared int, string and boolean
 * Moshi adapters. fromJson accepts keys in any order, skips unknown ones, rejects JSON null for
 * every key, and clears one bit of a mask for each key it reads. If it reads all six keys, it
 * calls the ordinary constructor. Otherwise it passes the mask to a cached reflective constructor,
 * which uses defaults for the missing arguments. toJson always writes all six keys.
 */
package com.example.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AppVersionInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppVersionInfo>() {
    /**
     * The index that selectName returns for each name is both the branch number in fromJson and
     * the position of the bit that branch clears, so reordering these names means renumbering
     * both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("versionCode", "versionName",
        "updateTitle", "updateNotes", "apkUrl", "isForceUpdate")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
        "versionCode")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "versionName")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "isForceUpdate")

    /**
     * Looked up on the first read that lacks a key and reused after that; volatile makes the
     * stored reference visible to other threads, and a race only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<AppVersionInfo>? = null

    /**
     * The capacity 36 is the exact length of the result: 21 for the prefix, 14 for the type name
     * and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("AppVersionInfo").append(')')
    }

    override fun fromJson(reader: JsonReader): AppVersionInfo {
        // Starts non-null because the reflective call unboxes it into an int parameter, where null
        // would fail; when the key is absent, the mask makes the constructor ignore it.
        var versionCode: Int? = 0
        var versionName: String? = null
        var updateTitle: String? = null
        var updateNotes: String? = null
        var apkUrl: String? = null
        var isForceUpdate: Boolean? = false
        // All 32 bits start set; each key read clears its own bit (versionCode 1 up to
        // isForceUpdate 32), and a repeated key overwrites the value.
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
                    versionCode = intAdapter.fromJson(reader)
                    if (versionCode == null) {
                        // A JSON null throws here, naming the property and the reader path,
                        // instead of reaching a non-null constructor argument.
                        throw Util.unexpectedNull("versionCode", "versionCode", reader)
                    }
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    versionName = stringAdapter.fromJson(reader)
                    if (versionName == null) {
                        throw Util.unexpectedNull("versionName", "versionName", reader)
                    }
                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    updateTitle = stringAdapter.fromJson(reader)
                    if (updateTitle == null) {
                        throw Util.unexpectedNull("updateTitle", "updateTitle", reader)
                    }
                    mask0 = mask0 and (4.inv())
                }
                3 -> {
                    updateNotes = stringAdapter.fromJson(reader)
                    if (updateNotes == null) {
                        throw Util.unexpectedNull("updateNotes", "updateNotes", reader)
                    }
                    mask0 = mask0 and (8.inv())
                }
                4 -> {
                    apkUrl = stringAdapter.fromJson(reader)
                    if (apkUrl == null) {
                        throw Util.unexpectedNull("apkUrl", "apkUrl", reader)
                    }
                    mask0 = mask0 and (16.inv())
                }
                5 -> {
                    isForceUpdate = booleanAdapter.fromJson(reader)
                    if (isForceUpdate == null) {
                        throw Util.unexpectedNull("isForceUpdate", "isForceUpdate", reader)
                    }
                    mask0 = mask0 and (32.inv())
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFC0 is -1 with the low six bits cleared, so only a read that saw every key takes
        // this branch, and the !! casts cannot fail.
        if (mask0 == 0xFFFFFFC0.toInt()) {
            // All parameters are present
            return AppVersionInfo(
                versionCode = versionCode!!,
                versionName = versionName!!,
                updateTitle = updateTitle!!,
                updateNotes = updateNotes!!,
                apkUrl = apkUrl!!,
                isForceUpdate = isForceUpdate!!
            )
        } else {
            // Example: {"versionCode":3,"apkUrl":"x"} leaves mask 0xFFFFFFEE, so bits 2, 4, 8 and
            // 32 make the constructor use defaults for versionName, updateTitle, updateNotes and
            // isForceUpdate, and it ignores the nulls passed for them.
            val localConstructor: Constructor<AppVersionInfo> = this.constructorRef ?:
                AppVersionInfo::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            // The trailing null fills the marker parameter, which only selects this constructor's
            // signature.
            return localConstructor.newInstance(
                versionCode,
                versionName,
                updateTitle,
                updateNotes,
                apkUrl,
                isForceUpdate,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: AppVersionInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in options order, each through the same adapter that fromJson uses for
        // it.
        writer.beginObject()
        writer.name("versionCode")
        intAdapter.toJson(writer, value_.versionCode)
        writer.name("versionName")
        stringAdapter.toJson(writer, value_.versionName)
        writer.name("updateTitle")
        stringAdapter.toJson(writer, value_.updateTitle)
        writer.name("updateNotes")
        stringAdapter.toJson(writer, value_.updateNotes)
        writer.name("apkUrl")
        stringAdapter.toJson(writer, value_.apkUrl)
        writer.name("isForceUpdate")
        booleanAdapter.toJson(writer, value_.isForceUpdate)
        writer.endObject()
    }
}
