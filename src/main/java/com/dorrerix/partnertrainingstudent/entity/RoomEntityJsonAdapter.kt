/*
 * Converts RoomEntity to and from JSON by handing each of its two properties to the Moshi adapter
 * for that property's type. fromJson collects both values, skips unknown names, and requires each
 * value to be present and non-null. An explicit null throws unexpectedNull as soon as it is read.
 * A name absent from the object throws missingProperty only after endObject. toJson writes both
 * properties in a fixed order.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION", "unused", "ClassName", "REDUNDANT_PROJECTION",
    "RedundantVisibilityModifier", "UncheckedCast")
public class RoomEntityJsonAdapter(moshi: Moshi) : JsonAdapter<RoomEntity>() {
  /**
   * Index 0 is agora and 1 is netless, matching the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("agora", "netless")

  private val rtcEntityAdapter: JsonAdapter<RtcEntity> = moshi.adapter(RtcEntity::class.java,
      emptySet(), "agora")

  private val whiteEntityAdapter: JsonAdapter<WhiteEntity> =
      moshi.adapter(WhiteEntity::class.java, emptySet(), "netless")

  /**
   * 32 is the exact length: 21 for the prefix, 10 for RoomEntity and 1 for the parenthesis.
   */
  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("RoomEntity").append(')') }

  public override fun fromJson(reader: JsonReader): RoomEntity {
    var agora: RtcEntity? = null
    var netless: WhiteEntity? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> agora = rtcEntityAdapter.fromJson(reader) ?: throw Util.unexpectedNull("agora", "agora", reader)
        1 -> netless = whiteEntityAdapter.fromJson(reader) ?: throw Util.unexpectedNull("netless", "netless", reader)
      }
    }
    reader.endObject()
    return RoomEntity(
        agora = agora ?: throw Util.missingProperty("agora", "agora", reader),
        netless = netless ?: throw Util.missingProperty("netless", "netless", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: RoomEntity?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("agora")
    rtcEntityAdapter.toJson(writer, value.agora)
    writer.name("netless")
    whiteEntityAdapter.toJson(writer, value.netless)
    writer.endObject()
  }
}
