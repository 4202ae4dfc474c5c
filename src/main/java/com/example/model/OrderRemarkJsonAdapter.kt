/*
 * Converts OrderRemark objects to and from JSON objects with four keys, using Moshi. fromJson
 * accepts the keys in any order and records in a bit mask which ones it saw. If all four appeared
 * it calls the OrderRemark constructor directly. Otherwise it calls the Kotlin defaults
 * constructor, which it looks up by reflection once and caches in constructorRef. toJson always
 * writes all four keys in a fixed order.
 */
package com.example.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OrderRemarkJsonAdapter(
  moshi: Moshi
) : JsonAdapter<OrderRemark>() {
  /**
   * The position of each name here is the value selectName returns, and it also picks the mask bit
   * cleared for that key: timestamp is bit 0 and progressPercent is bit 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("timestamp", "author", "text",
      "progressPercent")

  /**
   * This is a boxed Long adapter, so a JSON null is accepted for timestamp, while the other three
   * keys throw on null.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "timestamp")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "author")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "progressPercent")

  /**
   * Filled lazily by the first object that has a missing key, and volatile so other threads see
   * it. If two threads look it up at once, either result can be kept.
   */
  @Volatile
  private var constructorRef: Constructor<OrderRemark>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("OrderRemark").append(')') }

  override fun fromJson(reader: JsonReader): OrderRemark {
    var timestamp: Long? = null
    var author: String? = null
    var text: String? = null
    // This only fills the primitive slot; when the key is absent, bit 3 stays set and the defaults
    // constructor ignores this value.
    var progressPercent: Int? = 0
    // Every bit starts set, and each key read clears its own bit, so a bit left set means "use the
    // declared default". A repeated key overwrites the earlier value and clears the same bit
    // again.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          timestamp = nullableLongAdapter.fromJson(reader)
          // The bit is cleared even for a JSON null, so an explicit null replaces any default
          // timestamp.
          mask = mask and (1 shl 0).inv()
        }
        1 -> {
          author = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("author", "author",
              reader)
          mask = mask and (1 shl 1).inv()
        }
        2 -> {
          text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text", reader)
          mask = mask and (1 shl 2).inv()
        }
        3 -> {
          progressPercent = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("progressPercent",
              "progressPercent", reader)
          mask = mask and (1 shl 3).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All four keys seen gives 0xfffffff0. For example, JSON without progressPercent leaves
    // 0xfffffff8, so the reflective branch runs.
    if (mask == 0xfffffff0.toInt()) {
      // All parameters present, we can use the constructor
      @Suppress("UNCHECKED_CAST")
      return OrderRemark(
          timestamp = timestamp,
          author = author!!,
          text = text!!,
          progressPercent = progressPercent!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          OrderRemark::class.java.getDeclaredConstructor(Long::class.javaObjectType, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The arguments follow the constructor order: the four fields, then the mask, then null in
      // the marker slot.
      return localConstructor.newInstance(
          timestamp,
          author,
          text,
          progressPercent,
          mask,
          null
      )
    }
  }

  /**
   * Only non-null values are accepted; callers with nullable values rely on nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: OrderRemark?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("timestamp")
    nullableLongAdapter.toJson(writer, value_.timestamp)
    writer.name("author")
    stringAdapter.toJson(writer, value_.author)
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.name("progressPercent")
    intAdapter.toJson(writer, value_.progressPercent)
    writer.endObject()
  }
}
