/*
 * Reads and writes InstrumentEntity JSON with one String adapter for all three fields. Parsed
 * fields are kept in locals and their bits cleared from a mask. The cached reflective defaults
 * constructor then uses that mask to fill empty-string defaults for absent keys.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class InstrumentEntityJsonAdapter(
  moshi: Moshi
) : JsonAdapter<InstrumentEntity>() {
  private val options: JsonReader.Options = JsonReader.Options.of("description", "id", "name")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "description")

  @Volatile
  private var constructorRef: Constructor<InstrumentEntity>? = null

  /**
   * The capacity of 38 is 21 prefix characters, 16 of the class name and one closing parenthesis.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("InstrumentEntity").append(')') }

  override fun fromJson(reader: JsonReader): InstrumentEntity {
    var description: String? = null
    var id: String? = null
    var name: String? = null
    // Bits 0 to 2 map to description, id and name, and a bit left set means use the default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit null throws instead of falling back to the default.
          description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description",
              "description", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
          // For example, input with only id present gives mask 0xfffffffd, so description and name
          // become empty strings.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    // Reflectively invoke the synthetic defaults constructor
    @Suppress("UNCHECKED_CAST")
    val localConstructor = this.constructorRef ?: InstrumentEntity::class.java.getDeclaredConstructor(
        String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
      description,
      id,
      name,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value: InstrumentEntity?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All three keys are always written in this order.
    writer.beginObject()
    writer.name("description")
    stringAdapter.toJson(writer, value.description)
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.endObject()
  }
}
