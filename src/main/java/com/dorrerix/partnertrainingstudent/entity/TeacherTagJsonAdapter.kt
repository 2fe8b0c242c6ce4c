/*
 * Reads and writes TeacherTag as a JSON object with the single string key "tagName". fromJson
 * scans the object's keys and records in a bit mask which fields arrived. It then builds the
 * object through a cached constructor that applies Kotlin defaults for the missing ones. toJson
 * always writes the one field.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TeacherTagJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TeacherTag>() {
  private val options: JsonReader.Options = JsonReader.Options.of("tagName")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "tagName")

  /**
   * Reflective constructor, looked up on the first fromJson call and reused afterwards; volatile
   * so a reference stored by one thread is visible to others.
   */
  @Volatile
  private var constructorRef: Constructor<TeacherTag>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("TeacherTag")
      append(')')
  }

  override fun fromJson(reader: JsonReader): TeacherTag {
    var tagName: String? = null
    // All bits start set, meaning every field takes its default; reading tagName clears bit 0, so
    // {"tagName":"x"} leaves mask0 at -2 and the constructor uses "x".
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          tagName = stringAdapter.fromJson(reader)
          // An explicit JSON null is rejected instead of being replaced by the empty default.
          if (tagName == null) {
            throw Util.unexpectedNull("tagName", "tagName", reader)
          }
          mask0 = mask0 and 0x1.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Uses the synthetic defaults constructor so that absent fields keep their default values.
    val localConstructor: Constructor<TeacherTag> = this.constructorRef ?:
        TeacherTag::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The trailing null fills the marker parameter; when tagName was absent the result holds "".
    return localConstructor.newInstance(
        tagName,
        mask0,
        null)
  }

  override fun toJson(writer: JsonWriter, value: TeacherTag?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tagName")
    stringAdapter.toJson(writer, value.tagName)
    writer.endObject()
  }
}
