/*
 * Reads and writes a WhiteEntity as a JSON object with five required fields: three strings and two
 * longs. fromJson matches each incoming name against a fixed option list and skips unknown names.
 * Each known value goes into a local nullable variable, and the object is built only after the
 * whole JSON object has been read. A JSON null in any known field, or any missing field, throws.
 * toJson writes all five fields in a fixed order.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class WhiteEntityJsonAdapter(moshi: Moshi) : JsonAdapter<WhiteEntity>() {
  /**
   * The order of these names sets the indexes that selectName returns, so cases 0 to 4 below must
   * stay in the same order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("netLessKey", "startTime",
      "systemTime", "whiteRoomToken", "whiteRoomUuid")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "netLessKey")

  /**
   * The primitive long type is used, so this adapter returns null for a JSON null, and the null
   * check after each call turns that into an error.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "startTime")

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("WhiteEntity").append(')') }

  override fun fromJson(reader: JsonReader): WhiteEntity {
    var netLessKey: String? = null
    var startTime: Long? = null
    var systemTime: Long? = null
    var whiteRoomToken: String? = null
    var whiteRoomUuid: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives -1 for any name not in options, so extra server fields are read past and
      // dropped instead of failing.
      when (reader.selectName(options)) {
        0 -> netLessKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("netLessKey",
            "netLessKey", reader)
        1 -> startTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startTime",
            "startTime", reader)
        2 -> systemTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("systemTime",
            "systemTime", reader)
        3 -> whiteRoomToken = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("whiteRoomToken", "whiteRoomToken", reader)
        4 -> whiteRoomUuid = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("whiteRoomUuid", "whiteRoomUuid", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Each variable is still null if its name never appeared. Missing-property errors are raised
    // only at this point, after endObject.
    return WhiteEntity(
        netLessKey = netLessKey ?: throw Util.missingProperty("netLessKey", "netLessKey", reader),
        startTime = startTime ?: throw Util.missingProperty("startTime", "startTime", reader),
        systemTime = systemTime ?: throw Util.missingProperty("systemTime", "systemTime", reader),
        whiteRoomToken = whiteRoomToken ?: throw Util.missingProperty("whiteRoomToken",
            "whiteRoomToken", reader),
        whiteRoomUuid = whiteRoomUuid ?: throw Util.missingProperty("whiteRoomUuid",
            "whiteRoomUuid", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: WhiteEntity?) {
    // A null value is refused here; nullable writes have to go through nullSafe().
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("netLessKey")
    stringAdapter.toJson(writer, value.netLessKey)
    writer.name("startTime")
    longAdapter.toJson(writer, value.startTime)
    writer.name("systemTime")
    longAdapter.toJson(writer, value.systemTime)
    writer.name("whiteRoomToken")
    stringAdapter.toJson(writer, value.whiteRoomToken)
    writer.name("whiteRoomUuid")
    stringAdapter.toJson(writer, value.whiteRoomUuid)
    writer.endObject()
  }
}
