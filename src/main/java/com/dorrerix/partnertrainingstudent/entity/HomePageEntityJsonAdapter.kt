/*
 * Converts HomePageEntity to and from JSON objects with Moshi, using element adapters for the two
 * lists and one shared Boolean adapter for the three flags. Reading walks the object once, keeps
 * each recognized field in a local and clears that field's bit in an int mask. The mask then goes
 * to the Kotlin defaults constructor, which is found by reflection once and cached, so absent
 * fields take their declared defaults. Writing emits all five fields in a fixed order.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HomePageEntityJsonAdapter(
  moshi: Moshi
) : JsonAdapter<HomePageEntity>() {
  /**
   * The index order here matches the when branches in fromJson, and selectName returns -1 for any
   * name not listed.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("courseRecordList",
      "hasAppointmentCourse", "hasTeachers", "hasAppointmentPlatformCourse", "starTeacherList")

  private val listOfCourseRecordEntityAdapter: JsonAdapter<List<CourseRecordEntity>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CourseRecordEntity::class.java),
      emptySet(), "courseRecordList")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "hasAppointmentCourse")

  private val listOfTeacherEntityAdapter: JsonAdapter<List<TeacherEntity>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TeacherEntity::class.java),
      emptySet(), "starTeacherList")

  /**
   * Caches the defaults constructor; volatile so that a lookup by one thread is seen by others,
   * though concurrent first calls may each do the reflective lookup.
   */
  @Volatile
  private var constructorRef: Constructor<HomePageEntity>? = null

  /**
   * The capacity of 36 equals the built text: 21 characters of prefix, 14 of the class name and
   * the closing parenthesis.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("HomePageEntity").append(')') }

  override fun fromJson(reader: JsonReader): HomePageEntity {
    var courseRecordList: List<CourseRecordEntity>? = null
    var hasAppointmentCourse: Boolean = false
    var hasTeachers: Boolean = false
    var hasAppointmentPlatformCourse: Boolean = false
    var starTeacherList: List<TeacherEntity>? = null
    // All bits start set, and bit i stands for the i-th constructor parameter; a bit still set at
    // the end tells the defaults constructor to use that parameter's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are consumed, name and value, so the reader stays aligned on the next
          // key.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null throws, while an absent key keeps the default; a repeated key overwrites
          // the earlier value.
          courseRecordList = listOfCourseRecordEntityAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("courseRecordList", "courseRecordList", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          hasAppointmentCourse = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "hasAppointmentCourse", "hasAppointmentCourse", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          hasTeachers = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasTeachers",
              "hasTeachers", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          hasAppointmentPlatformCourse = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("hasAppointmentPlatformCourse", "hasAppointmentPlatformCourse",
              reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          starTeacherList = listOfTeacherEntityAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("starTeacherList", "starTeacherList", reader)
          // For example, input holding only hasTeachers and starTeacherList clears bits 2 and 4,
          // leaving 0xffffffeb. Then courseRecordList, hasAppointmentCourse and
          // hasAppointmentPlatformCourse come from defaults.
          mask0 = mask0 and 0xffffffef.toInt()
        }
      }
    }
    reader.endObject()
    // Reflectively invoke the synthetic defaults constructor
    @Suppress("UNCHECKED_CAST")
    val localConstructor = this.constructorRef ?: HomePageEntity::class.java.getDeclaredConstructor(
        List::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
        Boolean::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The trailing null fills the marker parameter that sets the defaults constructor's signature
    // apart.
    return localConstructor.newInstance(
      courseRecordList,
      hasAppointmentCourse,
      hasTeachers,
      hasAppointmentPlatformCourse,
      starTeacherList,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value: HomePageEntity?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every field is written, so the output has all five keys whichever ones were present when
    // read.
    writer.beginObject()
    writer.name("courseRecordList")
    listOfCourseRecordEntityAdapter.toJson(writer, value.courseRecordList)
    writer.name("hasAppointmentCourse")
    booleanAdapter.toJson(writer, value.hasAppointmentCourse)
    writer.name("hasTeachers")
    booleanAdapter.toJson(writer, value.hasTeachers)
    writer.name("hasAppointmentPlatformCourse")
    booleanAdapter.toJson(writer, value.hasAppointmentPlatformCourse)
    writer.name("starTeacherList")
    listOfTeacherEntityAdapter.toJson(writer, value.starTeacherList)
    writer.endObject()
  }
}
