/*
 * Converts TeacherTimeEntity to and from a JSON object with the keys "date" and "statusList". A
 * Long adapter handles the date. A List<TimeStatusEntity> adapter taken from the same Moshi
 * instance handles the list, so element mapping depends on what that instance provides. fromJson
 * tracks in a bit mask which keys appeared and builds the instance through a cached constructor;
 * toJson writes both keys every time.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TeacherTimeEntityJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TeacherTimeEntity>() {
  private val options: JsonReader.Options = JsonReader.Options.of("date",
      "statusList")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "date")

  private val statusListAdapter: JsonAdapter<List<TimeStatusEntity>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TimeStatusEntity::class.java),
      emptySet(), "statusList")

  @Volatile
  private var constructorRef: Constructor<TeacherTimeEntity>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("TeacherTimeEntity")
      append(')')
  }

  override fun fromJson(reader: JsonReader): TeacherTimeEntity {
    // Placeholder only; if date is absent its mask bit stays set and the constructor substitutes
    // the default 0.
    var date: Long = 0
    var statusList: List<TimeStatusEntity>? = null
    // Bit 0 is date and bit 1 is statusList; if only statusList arrives, mask0 becomes -1 & ~2 =
    // -3, so date defaults to 0 while the parsed list is kept.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null date throws instead of defaulting, and a repeated key overwrites the
          // earlier value.
          date = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date", "date",
              reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          statusList = statusListAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("statusList", "statusList", reader)
          mask0 = mask0 and 0x2.inv()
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
    val localConstructor: Constructor<TeacherTimeEntity> = this.constructorRef ?:
        TeacherTimeEntity::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
            List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
    // An absent statusList is passed as null here, and the constructor replaces it with a new
    // empty ArrayList because its mask bit is still set.
    return localConstructor.newInstance(
        date,
        statusList,
        mask0,
        null)
  }

  override fun toJson(writer: JsonWriter, value: TeacherTimeEntity?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("date")
    longAdapter.toJson(writer, value.date)
    writer.name("statusList")
    // An empty list is written as [] rather than omitted.
    statusListAdapter.toJson(writer, value.statusList)
    writer.endObject()
  }
}
