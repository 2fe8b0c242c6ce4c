/*
 * Moshi adapter for AppointClassEntity. fromJson reads the two known fields through nested
 * adapters, skips other names and records in mask0 which fields appeared. It then builds the
 * entity with its default-argument constructor, found once by reflection and cached. toJson writes
 * both fields in order.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AppointClassEntityJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AppointClassEntity>() {
  private val options: JsonReader.Options = JsonReader.Options.of("teacherDTO",
      "teacherTimetableDTOList")

  private val teacherEntityAdapter: JsonAdapter<TeacherEntity> =
      moshi.adapter(TeacherEntity::class.java, emptySet(), "teacherDTO")

  /**
   * The list type is built with Types so Moshi resolves the element type TeacherTimeEntity.
   */
  private val listOfTeacherTimeEntityAdapter: JsonAdapter<List<TeacherTimeEntity>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TeacherTimeEntity::class.java),
      emptySet(), "teacherTimetableDTOList")

  @Volatile
  private var constructorRef: Constructor<AppointClassEntity>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("AppointClassEntity").append(')') }

  override fun fromJson(reader: JsonReader): AppointClassEntity {
    var teacherDTO: TeacherEntity? = null
    var teacherTimetableDTOList: List<TeacherTimeEntity>? = null
    // Bit 0 is teacherDTO and bit 1 the list; a set bit means the field takes its default. If only
    // teacherDTO arrives, the mask is 0xfffffffe, so the list falls back to its empty default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A name that is present with a null value throws instead of defaulting.
          teacherDTO = teacherEntityAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "teacherDTO", "teacherDTO", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          teacherTimetableDTOList = listOfTeacherTimeEntityAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("teacherTimetableDTOList", "teacherTimetableDTOList", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val localConstructor: Constructor<AppointClassEntity> = this.constructorRef ?:
        AppointClassEntity::class.java.getDeclaredConstructor(TeacherEntity::class.java,
        List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // Passing mask0 lets the constructor substitute defaults; the final null fills the marker
    // parameter.
    return localConstructor.newInstance(
        teacherDTO,
        teacherTimetableDTOList,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: AppointClassEntity?) {
    if (value == null) {
      // No null form is written; callers that need one wrap the adapter with nullSafe().
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("teacherDTO")
    teacherEntityAdapter.toJson(writer, value.teacherDTO)
    writer.name("teacherTimetableDTOList")
    listOfTeacherTimeEntityAdapter.toJson(writer, value.teacherTimetableDTOList)
    writer.endObject()
  }
}
