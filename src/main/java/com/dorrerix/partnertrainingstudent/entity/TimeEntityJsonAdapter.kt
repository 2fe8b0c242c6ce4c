/*
 * Maps TimeEntity to and from a JSON object with the keys "time", "isSelect", "canSelect" and
 * "timetableId". One string adapter serves both text fields and one Boolean adapter serves both
 * flags. fromJson accepts keys in any order and skips unknown ones. It marks each field it reads
 * in a bit mask so the cached constructor fills the rest with defaults. toJson always writes all
 * four keys in declaration order.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TimeEntityJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TimeEntity>() {
  /**
   * The index of each name here is what the when branches in fromJson match on, so adding or
   * reordering a name means moving its branch too.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("time", "isSelect",
      "canSelect", "timetableId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "time")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "isSelect")

  /**
   * Cached after the first reflective lookup so later fromJson calls skip it; volatile so other
   * threads see the stored reference.
   */
  @Volatile
  private var constructorRef: Constructor<TimeEntity>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("TimeEntity")
      append(')')
  }

  override fun fromJson(reader: JsonReader): TimeEntity {
    var time: String? = null
    var isSelect: Boolean = false
    var canSelect: Boolean = false
    var timetableId: String? = null
    // Bits 0 to 3 stand for time, isSelect, canSelect and timetableId; with only time and
    // timetableId present, mask0 = -1 & ~1 & ~8 = -10, leaving bits 1 and 2 set so both flags fall
    // back to false.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          time = stringAdapter.fromJson(reader)
          // A JSON null for a string field throws; only an absent key yields the empty default.
          if (time == null) {
            throw Util.unexpectedNull("time", "time", reader)
          }
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          // The flags reject null as well, since their properties are non-nullable Booleans.
          isSelect = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("isSelect", "isSelect", reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          canSelect = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("canSelect", "canSelect", reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          timetableId = stringAdapter.fromJson(reader)
          if (timetableId == null) {
            throw Util.unexpectedNull("timetableId", "timetableId", reader)
          }
          mask0 = mask0 and 0x8.inv()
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
    val localConstructor: Constructor<TimeEntity> = this.constructorRef ?:
        TimeEntity::class.java.getDeclaredConstructor(String::class.java,
            Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
    // Argument order must match the looked-up parameter types: String, Boolean, Boolean, String,
    // then the mask and the null marker.
    return localConstructor.newInstance(
        time,
        isSelect,
        canSelect,
        timetableId,
        mask0,
        null)
  }

  override fun toJson(writer: JsonWriter, value: TimeEntity?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All four keys are written even when they hold defaults, so a round trip turns defaulted
    // fields into explicit values.
    writer.beginObject()
    writer.name("time")
    stringAdapter.toJson(writer, value.time)
    writer.name("isSelect")
    booleanAdapter.toJson(writer, value.isSelect)
    writer.name("canSelect")
    booleanAdapter.toJson(writer, value.canSelect)
    writer.name("timetableId")
    stringAdapter.toJson(writer, value.timetableId)
    writer.endObject()
  }
}
