/*
 * Converts RtcEntity to and from a JSON object with Moshi. fromJson matches each name against the
 * options table and reads its value into a local through one of two shared adapters. It builds the
 * entity only after every one of the six properties has been found. toJson writes all six back
 * under the same names. Both adapters are resolved from the Moshi instance once, when this adapter
 * is constructed.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class RtcEntityJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RtcEntity>() {
  /**
   * selectName returns a name's index in this list, so this order must match the branch numbers 0
   * to 5 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("agoraKey", "otherUid",
      "roomUuid", "rtcToken", "rtmToken", "uid")

  /**
   * One String adapter serves all four String properties, and one Int adapter serves both Int
   * properties.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "agoraKey")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "otherUid")

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("RtcEntity").append(')') }

  override fun fromJson(reader: JsonReader): RtcEntity {
    // Each local starts as null, so a null after the loop means that name never appeared.
    var agoraKey: String? = null
    var otherUid: Int? = null
    var roomUuid: String? = null
    var rtcToken: String? = null
    var rtmToken: String? = null
    var uid: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for any property throws here rather than counting as absent.
        0 -> agoraKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("agoraKey",
            "agoraKey", reader)
        1 -> otherUid = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("otherUid",
            "otherUid", reader)
        2 -> roomUuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("roomUuid",
            "roomUuid", reader)
        3 -> rtcToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rtcToken",
            "rtcToken", reader)
        4 -> rtmToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rtmToken",
            "rtmToken", reader)
        5 -> uid = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing name throws. For example, {"uid":1} fails on agoraKey first, since the checks run
    // in argument order.
    return RtcEntity(
        agoraKey = agoraKey ?: throw Util.missingProperty("agoraKey", "agoraKey", reader),
        otherUid = otherUid ?: throw Util.missingProperty("otherUid", "otherUid", reader),
        roomUuid = roomUuid ?: throw Util.missingProperty("roomUuid", "roomUuid", reader),
        rtcToken = rtcToken ?: throw Util.missingProperty("rtcToken", "rtcToken", reader),
        rtmToken = rtmToken ?: throw Util.missingProperty("rtmToken", "rtmToken", reader),
        uid = uid ?: throw Util.missingProperty("uid", "uid", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: RtcEntity?) {
    // A null entity is refused, so this adapter never writes a JSON null for the entity itself.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("agoraKey")
    stringAdapter.toJson(writer, value.agoraKey)
    writer.name("otherUid")
    intAdapter.toJson(writer, value.otherUid)
    writer.name("roomUuid")
    stringAdapter.toJson(writer, value.roomUuid)
    writer.name("rtcToken")
    stringAdapter.toJson(writer, value.rtcToken)
    writer.name("rtmToken")
    stringAdapter.toJson(writer, value.rtmToken)
    writer.name("uid")
    intAdapter.toJson(writer, value.uid)
    writer.endObject()
  }
}
