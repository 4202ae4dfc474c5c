/*
 * Converts ServiceItem objects to and from JSON through Moshi, sharing one String adapter across
 * the six text fields. fromJson reads keys in any order, clears one mask bit for each key it sees
 * and throws on a JSON null in any field. If all ten keys appeared it calls the constructor
 * directly. Otherwise it looks up the Kotlin defaults constructor by reflection once, caches it in
 * constructorRef, and passes the mask so absent fields take ServiceItem's declared defaults.
 * toJson writes every field in declaration order.
 */
package com.example.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ServiceItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ServiceItem>() {
  /**
   * The position of each name here equals the selectName result and the mask bit for that key: id
   * is bit 0 and isActive is bit 9.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "description",
      "category", "price", "deliveryTimeDays", "iconName", "imageUrl", "features", "isActive")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "price")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "deliveryTimeDays")

  /**
   * Built from a parameterized List<String> type so that each element is read and written by
   * Moshi's String adapter.
   */
  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "features")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isActive")

  /**
   * Cached by the first object that has a missing key, and volatile for visibility across threads;
   * if a race causes a second lookup, it stores an equivalent constructor.
   */
  @Volatile
  private var constructorRef: Constructor<ServiceItem>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("ServiceItem").append(')') }

  override fun fromJson(reader: JsonReader): ServiceItem {
    var id: String? = null
    var title: String? = null
    var description: String? = null
    var category: String? = null
    // price, deliveryTimeDays and isActive start with primitive placeholders; when their keys are
    // absent, the defaults constructor replaces them with 0.0, 7 and true.
    var price: Double? = 0.0
    var deliveryTimeDays: Int? = 0
    var iconName: String? = null
    var imageUrl: String? = null
    var features: List<String>? = null
    var isActive: Boolean? = false
    // Bit i set means key i was not seen. A repeated key overwrites the earlier value and clears
    // the same bit.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null in any field throws a JsonDataException naming the field, even though
          // every field has a default; only a missing key falls back to the default.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask = mask and (1 shl 0).inv()
        }
        1 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
              reader)
          mask = mask and (1 shl 1).inv()
        }
        2 -> {
          description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description",
              "description", reader)
          mask = mask and (1 shl 2).inv()
        }
        3 -> {
          category = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("category",
              "category", reader)
          mask = mask and (1 shl 3).inv()
        }
        4 -> {
          price = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("price", "price",
              reader)
          mask = mask and (1 shl 4).inv()
        }
        5 -> {
          deliveryTimeDays = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("deliveryTimeDays", "deliveryTimeDays", reader)
          mask = mask and (1 shl 5).inv()
        }
        6 -> {
          iconName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("iconName",
              "iconName", reader)
          mask = mask and (1 shl 6).inv()
        }
        7 -> {
          imageUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imageUrl",
              "imageUrl", reader)
          mask = mask and (1 shl 7).inv()
        }
        8 -> {
          features = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("features",
              "features", reader)
          mask = mask and (1 shl 8).inv()
        }
        9 -> {
          isActive = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isActive",
              "isActive", reader)
          mask = mask and (1 shl 9).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffc00 is -1 with the low ten bits cleared, meaning every key was seen. For example,
    // {"id":"a","title":"b"} leaves 0xfffffffc with bits 2 to 9 set, so category becomes "App
    // Development" and deliveryTimeDays becomes 7.
    if (mask == 0xfffffc00.toInt()) {
      // All parameters present, we can use the constructor
      @Suppress("UNCHECKED_CAST")
      return ServiceItem(
          id = id!!,
          title = title!!,
          description = description!!,
          category = category!!,
          price = price!!,
          deliveryTimeDays = deliveryTimeDays!!,
          iconName = iconName!!,
          imageUrl = imageUrl!!,
          features = features!!,
          isActive = isActive!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          ServiceItem::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, Double::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, String::class.java, String::class.java,
          List::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // These arguments must match the reflective lookup above: ten fields, one int mask and null
      // in the marker slot. Reordering ServiceItem's parameters means changing both places.
      return localConstructor.newInstance(
          id,
          title,
          description,
          category,
          price,
          deliveryTimeDays,
          iconName,
          imageUrl,
          features,
          isActive,
          mask,
          null
      )
    }
  }

  /**
   * Throws for a null item; callers that need to write null must wrap this adapter with
   * nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: ServiceItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every field is written, including empty strings and lists, so the output always carries all
    // ten keys and reads back through the direct constructor path.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("description")
    stringAdapter.toJson(writer, value_.description)
    writer.name("category")
    stringAdapter.toJson(writer, value_.category)
    writer.name("price")
    doubleAdapter.toJson(writer, value_.price)
    writer.name("deliveryTimeDays")
    intAdapter.toJson(writer, value_.deliveryTimeDays)
    writer.name("iconName")
    stringAdapter.toJson(writer, value_.iconName)
    writer.name("imageUrl")
    stringAdapter.toJson(writer, value_.imageUrl)
    writer.name("features")
    listOfStringAdapter.toJson(writer, value_.features)
    writer.name("isActive")
    booleanAdapter.toJson(writer, value_.isActive)
    writer.endObject()
  }
}
