/*
 * Converts CourseIdEntity to and from a JSON object with a single "id" name. fromJson skips every
 * other name and tracks in mask0 whether "id" was seen. It then builds the entity through a cached
 * reflective constructor, so a missing "id" takes the class default. toJson always writes "id".
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CourseIdEntityJsonAdapter(moshi: Moshi) : JsonAdapter<CourseIdEntity>() {
  @Volatile private var constructorRef: Constructor<CourseIdEntity>? = null

  private val options: JsonReader.Options = JsonReader.Options.of("id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("CourseIdEntity").append(')') }

  override fun fromJson(reader: JsonReader): CourseIdEntity {
    var id: String? = null
    // Bit 0 cleared means "id" was read. An object with "id" gives -2, while an empty object
    // leaves -1, and the constructor then supplies the default empty string.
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
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0xfffffffeL.toInt()
        }
      }
    }
    reader.endObject()
    // Reflectively invoke the synthetic defaults constructor; the mask marks the parameters
    // that were read, the rest take their defaults.
    val localConstructor: Constructor<CourseIdEntity> = this.constructorRef ?:
        CourseIdEntity::class.java.getDeclaredConstructor(String::class.java, Int::class.java,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(id, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value: CourseIdEntity?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.endObject()
  }
}
