/*
 * Converts CourseDetailEntity to and from JSON objects with Moshi. Reading walks the object's
 * names and hands each known one to a per-type delegate adapter. It records in a bit mask which of
 * the nine fields appeared, then builds the entity through a reflectively found constructor that
 * fills in defaults for the unseen fields. Writing emits all nine fields in a fixed order. The
 * delegate adapters are taken from the Moshi instance once, at construction, and both directions
 * reuse them; the constructor lookup is cached in the one mutable field.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CourseDetailEntityJsonAdapter(moshi: Moshi) : JsonAdapter<CourseDetailEntity>() {
  @Volatile private var constructorRef: Constructor<CourseDetailEntity>? = null

  /**
   * The position of each name here is the index selectName returns, so this order must match the
   * branches in fromJson and the bit each branch clears.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("comment", "commentDTO", "id",
      "musicScoreList", "startTime", "status", "teacherDTO", "timeIntervalType", "type")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "comment")

  private val commentEntityAdapter: JsonAdapter<CommentEntity> =
      moshi.adapter(CommentEntity::class.java, emptySet(), "commentDTO")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val mutableListOfScoreEntityAdapter: JsonAdapter<MutableList<ScoreEntity>> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java, ScoreEntity::class.java),
      emptySet(), "musicScoreList")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "startTime")

  /**
   * Shared by the three Int fields status, timeIntervalType and type.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "status")

  private val teacherEntityAdapter: JsonAdapter<TeacherEntity> =
      moshi.adapter(TeacherEntity::class.java, emptySet(), "teacherDTO")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("CourseDetailEntity").append(')') }

  override fun fromJson(reader: JsonReader): CourseDetailEntity {
    // These starting values only fill the constructor call; any field whose mask bit stays set
    // takes the entity's own default instead.
    var comment: Boolean? = false
    var commentDTO: CommentEntity? = null
    var id: String? = null
    var musicScoreList: MutableList<ScoreEntity>? = null
    var startTime: Long? = 0L
    var status: Int? = 0
    var teacherDTO: TeacherEntity? = null
    var timeIntervalType: Int? = 0
    var type: Int? = 0
    // All 32 bits start set, and each field read clears its own bit, from bit 0 for comment up to
    // bit 8 for type. For example, JSON holding only "id" and "status" clears bits 2 and 5,
    // leaving mask0 at -1 - 4 - 32 = -37.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A JSON null for any known field throws the exception built by Util.unexpectedNull. A name
      // repeated later overwrites the earlier value, and clearing its bit again changes nothing.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          comment = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("comment", "comment", reader)
          mask0 = mask0 and 0xfffffffeL.toInt()
        }
        1 -> {
          commentDTO = commentEntityAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("commentDTO", "commentDTO", reader)
          mask0 = mask0 and 0xfffffffdL.toInt()
        }
        2 -> {
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0xfffffffbL.toInt()
        }
        3 -> {
          musicScoreList = mutableListOfScoreEntityAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("musicScoreList", "musicScoreList", reader)
          mask0 = mask0 and 0xfffffff7L.toInt()
        }
        4 -> {
          startTime = longAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("startTime", "startTime", reader)
          mask0 = mask0 and 0xffffffefL.toInt()
        }
        5 -> {
          status = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("status", "status", reader)
          mask0 = mask0 and 0xffffffdfL.toInt()
        }
        6 -> {
          teacherDTO = teacherEntityAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("teacherDTO", "teacherDTO", reader)
          mask0 = mask0 and 0xffffffbfL.toInt()
        }
        7 -> {
          timeIntervalType = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("timeIntervalType", "timeIntervalType", reader)
          mask0 = mask0 and 0xffffff7fL.toInt()
        }
        8 -> {
          type = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
          mask0 = mask0 and 0xfffffeffL.toInt()
        }
      }
    }
    reader.endObject()
    // Reflectively invoke the synthetic defaults constructor; the mask marks the parameters
    // that were read, the rest take their defaults.
    val localConstructor: Constructor<CourseDetailEntity> = this.constructorRef ?:
        CourseDetailEntity::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
        CommentEntity::class.java, String::class.java, MutableList::class.java, Long::class.java,
        Int::class.java, TeacherEntity::class.java, Int::class.java, Int::class.java,
        Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The trailing null fills the Util.DEFAULT_CONSTRUCTOR_MARKER parameter in the looked-up
    // signature.
    return localConstructor.newInstance(comment, commentDTO, id, musicScoreList, startTime, status,
        teacherDTO, timeIntervalType, type, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value: CourseDetailEntity?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every field is written even when it still holds its default, so the output always carries
    // all nine names in the order below.
    writer.beginObject()
    writer.name("comment")
    booleanAdapter.toJson(writer, value.comment)
    writer.name("commentDTO")
    commentEntityAdapter.toJson(writer, value.commentDTO)
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("musicScoreList")
    mutableListOfScoreEntityAdapter.toJson(writer, value.musicScoreList)
    writer.name("startTime")
    longAdapter.toJson(writer, value.startTime)
    writer.name("status")
    intAdapter.toJson(writer, value.status)
    writer.name("teacherDTO")
    teacherEntityAdapter.toJson(writer, value.teacherDTO)
    writer.name("timeIntervalType")
    intAdapter.toJson(writer, value.timeIntervalType)
    writer.name("type")
    intAdapter.toJson(writer, value.type)
    writer.endObject()
  }
}
