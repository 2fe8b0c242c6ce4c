/*
 * Converts LoginEntity to and from a JSON object with the keys "studentDTO" and "token", handing
 * each value to an adapter obtained from the supplied Moshi. fromJson collects the fields, tracks
 * which optional ones were present in a bit mask, and builds the object through a cached
 * reflective constructor. toJson always writes both keys.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LoginEntityJsonAdapter(moshi: Moshi) : JsonAdapter<LoginEntity>() {
  /**
   * selectName returns the index in this list, so 0 means studentDTO and 1 means token.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("studentDTO", "token")

  private val studentEntityAdapter: JsonAdapter<StudentEntity> =
      moshi.adapter(StudentEntity::class.java, emptySet(), "studentDTO")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "token")

  /**
   * The first fromJson call looks up the constructor and stores it here, and later calls reuse it.
   */
  @Volatile
  private var constructorRef: Constructor<LoginEntity>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("LoginEntity").append(')') }

  override fun fromJson(reader: JsonReader): LoginEntity {
    var studentDTO: StudentEntity? = null
    var token: String? = null
    // Starts with every bit set, so every parameter with a default uses it unless its bit is
    // cleared. Clearing bit 1 for token gives -1 and 0xfffffffd = -3.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> studentDTO = studentEntityAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "studentDTO", "studentDTO", reader)
        1 -> {
          token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token",
              reader)
          // Token was present, so the constructor must not use its default value.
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
    // This signature takes the two fields, the int mask and a marker argument, and the mask tells
    // the constructor which defaults to apply.
    val localConstructor: Constructor<LoginEntity> = this.constructorRef ?:
        LoginEntity::class.java.getDeclaredConstructor(StudentEntity::class.java,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // An absent studentDTO throws here, while an absent token is passed as null with its mask bit
    // still set, so the default is used.
    return localConstructor.newInstance(
        studentDTO ?: throw Util.missingProperty("studentDTO", "studentDTO", reader),
        token,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: LoginEntity?) {
    // Only non-null values are accepted; nullable values need the adapter wrapped with nullSafe().
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("studentDTO")
    studentEntityAdapter.toJson(writer, value.studentDTO)
    writer.name("token")
    stringAdapter.toJson(writer, value.token)
    writer.endObject()
  }
}
