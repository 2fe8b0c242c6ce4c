/*
 * Moshi adapter for WhiteBoardEntity, which has one required Boolean field. fromJson reads
 * whiteBoardLoaded, skips any other names and calls the constructor directly, since no default is
 * involved.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class WhiteBoardEntityJsonAdapter(moshi: Moshi) : JsonAdapter<WhiteBoardEntity>() {
  private val options: JsonReader.Options = JsonReader.Options.of("whiteBoardLoaded")

  /**
   * The primitive boolean type makes Moshi supply its built-in adapter for boolean values.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "whiteBoardLoaded")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("WhiteBoardEntity").append(')') }

  override fun fromJson(reader: JsonReader): WhiteBoardEntity {
    // Kept nullable so a missing name can be told apart from false.
    var whiteBoardLoaded: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> whiteBoardLoaded = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("whiteBoardLoaded", "whiteBoardLoaded", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing whiteBoardLoaded throws through Util.missingProperty; an explicit null already
    // threw in the loop, so both end as JsonDataException.
    return WhiteBoardEntity(
        whiteBoardLoaded = whiteBoardLoaded ?: throw Util.missingProperty("whiteBoardLoaded",
            "whiteBoardLoaded", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: WhiteBoardEntity?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("whiteBoardLoaded")
    booleanAdapter.toJson(writer, value.whiteBoardLoaded)
    writer.endObject()
  }
}
