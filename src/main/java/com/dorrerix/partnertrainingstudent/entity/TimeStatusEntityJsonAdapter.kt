/*
 * Moshi adapter for TimeStatusEntity. fromJson reads each known name by its index in options,
 * hands the value to a typed adapter and clears one bit of mask0 per field found; unknown names
 * are skipped. It then calls the entity's default-argument constructor through reflection, passing
 * mask0 so every field whose bit is still set takes its declared default. toJson always writes all
 * five fields in the same order.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TimeStatusEntityJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TimeStatusEntity>() {
  /**
   * These indexes match the when branches below, and bit n of mask0 belongs to index n.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("courseRecordId", "status",
      "studentDTO", "time", "timetableId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "courseRecordId")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "status")

  private val studentEntityAdapter: JsonAdapter<StudentEntity> =
      moshi.adapter(StudentEntity::class.java, emptySet(), "studentDTO")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "time")

  /**
   * Looked up once and cached. Volatile makes the cached value visible across threads, and a race
   * only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<TimeStatusEntity>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("TimeStatusEntity").append(')') }

  override fun fromJson(reader: JsonReader): TimeStatusEntity {
    var courseRecordId: String? = null
    // Primitive parameters cannot take null through reflection, so status and time start at zero.
    // While their mask bit stays set, the constructor replaces that zero with the default.
    var status: Int? = 0
    var studentDTO: StudentEntity? = null
    var time: Long? = 0L
    var timetableId: String? = null
    // With all bits set, every field starts as defaulted. For {"status":2,"time":5} the mask
    // becomes 0xfffffff5, with bits 1 and 3 cleared, so courseRecordId, studentDTO and timetableId
    // keep their defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null throws a JsonDataException even though the field has a default; only
          // an absent name falls back to the default.
          courseRecordId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "courseRecordId", "courseRecordId", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          studentDTO = studentEntityAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "studentDTO", "studentDTO", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          time = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "time", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          timetableId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timetableId",
              "timetableId", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole value, nested objects included, which keeps the reader
          // aligned.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val localConstructor: Constructor<TimeStatusEntity> = this.constructorRef ?:
        TimeStatusEntity::class.java.getDeclaredConstructor(String::class.java,
        Int::class.javaPrimitiveType, StudentEntity::class.java, Long::class.javaPrimitiveType,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // The last two arguments are the mask and the marker that the default-argument constructor
    // needs; the marker is passed as null.
    return localConstructor.newInstance(
        courseRecordId,
        status,
        studentDTO,
        time,
        timetableId,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: TimeStatusEntity?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("courseRecordId")
    stringAdapter.toJson(writer, value.courseRecordId)
    writer.name("status")
    intAdapter.toJson(writer, value.status)
    writer.name("studentDTO")
    studentEntityAdapter.toJson(writer, value.studentDTO)
    writer.name("time")
    longAdapter.toJson(writer, value.time)
    writer.name("timetableId")
    stringAdapter.toJson(writer, value.timetableId)
    writer.endObject()
  }
}
