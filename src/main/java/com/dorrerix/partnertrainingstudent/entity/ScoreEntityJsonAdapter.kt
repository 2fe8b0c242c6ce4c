/*
 * Converts ScoreEntity to and from a JSON object with Moshi. fromJson records in a bitmask which
 * of the three properties appeared, then passes that mask to Kotlin's default-argument
 * constructor, so absent properties keep their empty-string defaults. toJson always writes all
 * three. The constructor is found by reflection once and then cached.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ScoreEntityJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ScoreEntity>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "filePath", "url")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "id")

  /**
   * Filled on first use. Racing threads would look up the same constructor, and the volatile write
   * makes it visible to later readers.
   */
  @Volatile
  private var constructorRef: Constructor<ScoreEntity>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("ScoreEntity").append(')') }

  override fun fromJson(reader: JsonReader): ScoreEntity {
    var id: String? = null
    var filePath: String? = null
    var url: String? = null
    var mask: Int = -1 // A bit is cleared for each property that was read
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
              reader)
          // Clearing bit 0 makes the constructor keep the parsed id. Bits 1 and 2 do the same for
          // filePath and url.
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          filePath = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("filePath",
              "filePath", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url",
              reader)
          mask = mask and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // The parameter types must be three Strings, then the int mask and the marker, or
    // getDeclaredConstructor throws.
    val localConstructor: Constructor<ScoreEntity> = this.constructorRef ?:
        ScoreEntity::class.java.getDeclaredConstructor(String::class.java, String::class.java,
            String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).
            also { this.constructorRef = it }
    // For example, {"url":"u"} leaves the mask with only bit 2 cleared, so id and filePath get ""
    // despite being passed as null, and url gets "u".
    return localConstructor.newInstance(id, filePath,
        url,
        mask, /* DefaultConstructorMarker */ null)
  }

  override fun toJson(writer: JsonWriter, value: ScoreEntity?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("filePath")
    stringAdapter.toJson(writer, value.filePath)
    writer.name("url")
    stringAdapter.toJson(writer, value.url)
    writer.endObject()
  }
}
