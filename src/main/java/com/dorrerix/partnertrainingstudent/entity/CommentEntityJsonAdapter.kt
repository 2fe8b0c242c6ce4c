/*
 * Converts `CommentEntity` to and from a JSON object with Moshi, handing each field to a shared
 * Int, Boolean, String or Double adapter. `fromJson` matches each key against `options` and stores
 * the parsed value. It also clears that field's bit in a 32-bit mask and skips unknown keys. It
 * then calls a constructor that is looked up by reflection and cached in `constructorRef`, so that
 * keys missing from the JSON take the entity's declared defaults. `toJson` writes all ten fields
 * back in a fixed order.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CommentEntityJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CommentEntity>() {
  /**
   * `selectName` returns the position of a name in this list, and that position is the branch
   * number and mask bit used in `fromJson`. Reordering the names therefore means renumbering both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("completeness",
      "expressive", "fingering", "intonation", "read", "rhythm", "teacherCommentId",
      "teacherComments", "teacherVoiceComments", "voiceCommentsDuration")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "completeness")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "read")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "teacherCommentId")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "voiceCommentsDuration")

  @Volatile
  private var constructorRef: Constructor<CommentEntity>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("CommentEntity").append(')') }

  override fun fromJson(reader: JsonReader): CommentEntity {
    // These starting values are only placeholders. For any key that never appears, its mask bit
    // stays set and the constructor uses the declared default instead.
    var completeness: Int? = 0
    var expressive: Int? = 0
    var fingering: Int? = 0
    var intonation: Int? = 0
    var read: Boolean? = false
    var rhythm: Int? = 0
    var teacherCommentId: String? = null
    var teacherComments: String? = null
    var teacherVoiceComments: String? = null
    var voiceCommentsDuration: Double? = 0.0
    // All bits start set, meaning every field uses its default. Each branch clears bit i for field
    // i. For example, if only "completeness" (bit 0) and "read" (bit 4) appear, the mask ends as
    // -1 & ~1 & ~16 = -18.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for a known key throws rather than falling back to the default.
          completeness = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("completeness",
                  "completeness", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          expressive = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expressive",
                  "expressive", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          fingering = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fingering",
                  "fingering", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          intonation = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("intonation",
                  "intonation", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          read = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("read", "read",
                  reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          rhythm = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rhythm", "rhythm",
                  reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          teacherCommentId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "teacherCommentId", "teacherCommentId", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          teacherComments = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "teacherComments", "teacherComments", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          teacherVoiceComments = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "teacherVoiceComments", "teacherVoiceComments", reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          voiceCommentsDuration = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "voiceCommentsDuration", "voiceCommentsDuration", reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // `skipValue` consumes the whole value, including any nested object or array.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The synthetic defaults constructor fills in every property whose mask bit is still set.
    val localConstructor: Constructor<CommentEntity> = this.constructorRef ?:
        CommentEntity::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java,
        String::class.java, String::class.java, Double::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // The parameter types must match the ten properties in declaration order, followed by the
        // Int mask and the marker type. Otherwise `getDeclaredConstructor` finds no match and
        // throws.
        this.constructorRef = it }
    // Values are passed positionally in the same order as the looked-up signature, and null fills
    // the trailing marker parameter.
    return localConstructor.newInstance(
        completeness,
        expressive,
        fingering,
        intonation,
        read,
        rhythm,
        teacherCommentId,
        teacherComments,
        teacherVoiceComments,
        voiceCommentsDuration,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: CommentEntity?) {
    if (value == null) {
      // A null entity cannot be written as an object here, so callers that need JSON null must
      // wrap this adapter first.
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every field is written, even when it equals its default, so output always holds all ten
    // keys.
    writer.beginObject()
    writer.name("completeness")
    intAdapter.toJson(writer, value.completeness)
    writer.name("expressive")
    intAdapter.toJson(writer, value.expressive)
    writer.name("fingering")
    intAdapter.toJson(writer, value.fingering)
    writer.name("intonation")
    intAdapter.toJson(writer, value.intonation)
    writer.name("read")
    booleanAdapter.toJson(writer, value.read)
    writer.name("rhythm")
    intAdapter.toJson(writer, value.rhythm)
    writer.name("teacherCommentId")
    stringAdapter.toJson(writer, value.teacherCommentId)
    writer.name("teacherComments")
    stringAdapter.toJson(writer, value.teacherComments)
    writer.name("teacherVoiceComments")
    stringAdapter.toJson(writer, value.teacherVoiceComments)
    writer.name("voiceCommentsDuration")
    doubleAdapter.toJson(writer, value.voiceCommentsDuration)
    writer.endObject()
  }
}
