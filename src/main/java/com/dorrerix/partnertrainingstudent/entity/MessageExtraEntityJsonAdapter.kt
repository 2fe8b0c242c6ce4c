/*
 * Converts MessageExtraEntity to and from a JSON object with Moshi. fromJson reads keys in any
 * order and decodes each through the shared string or int adapter. It records in mask0 which keys
 * were present, then builds the object through the data class's synthetic defaults constructor, so
 * absent keys take the class defaults. That constructor is looked up once and cached in
 * constructorRef. toJson writes all five fields in a fixed order.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MessageExtraEntityJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MessageExtraEntity>() {
    /**
     * The index of each name here is what selectName returns, and the when branches in fromJson
     * rely on this order, so reordering breaks the mapping.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("courseRecordId",
            "teacherId", "teacherName", "avatar", "showType")

    /**
     * One String adapter is shared by all four text fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "courseRecordId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "showType")

    /**
     * Volatile so a constructor cached by one thread is seen by others; two threads may both look
     * it up, which only repeats work.
     */
    @Volatile
    private var constructorRef: Constructor<MessageExtraEntity>? = null

    /**
     * Capacity 40 equals the output length: 21 for the prefix, 18 for the class name and 1 for the
     * bracket.
     */
    override fun toString(): String = buildString(40) {
            append("GeneratedJsonAdapter(").append("MessageExtraEntity").append(')') }

    override fun fromJson(reader: JsonReader): MessageExtraEntity {
        var courseRecordId: String? = null
        var teacherId: String? = null
        var teacherName: String? = null
        var avatar: String? = null
        // Placeholder only; while bit 4 of mask0 stays set, the constructor ignores it and applies
        // the class default.
        var showType: Int? = 0
        // All bits start set, so every parameter takes its default; each key read clears its own
        // bit. For example, JSON with only teacherId gives 0xfffffffd.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // courseRecordId
                    courseRecordId = stringAdapter.fromJson(reader)
                    // An explicit JSON null fails with a JsonDataException naming the field,
                    // instead of falling back to the default.
                    if (courseRecordId == null) {
                        throw Util.unexpectedNull("courseRecordId", "courseRecordId", reader)
                    }
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // teacherId
                    teacherId = stringAdapter.fromJson(reader)
                    if (teacherId == null) {
                        throw Util.unexpectedNull("teacherId", "teacherId", reader)
                    }
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    // teacherName
                    teacherName = stringAdapter.fromJson(reader)
                    if (teacherName == null) {
                        throw Util.unexpectedNull("teacherName", "teacherName", reader)
                    }
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    // avatar
                    avatar = stringAdapter.fromJson(reader)
                    if (avatar == null) {
                        throw Util.unexpectedNull("avatar", "avatar", reader)
                    }
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    // showType
                    showType = intAdapter.fromJson(reader)
                    if (showType == null) {
                        throw Util.unexpectedNull("showType", "showType", reader)
                    }
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well as the name leaves the reader on the next key, so
                    // unknown keys never fail parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reflectively invoke the synthetic defaults constructor
        @Suppress("UNCHECKED_CAST")
        val localConstructor = this.constructorRef ?:
                MessageExtraEntity::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Arguments follow the synthetic signature: the five fields, then mask0, then null for the
        // marker parameter.
        return localConstructor.newInstance(
            courseRecordId,
            teacherId,
            teacherName,
            avatar,
            showType,
            mask0,
            null
        )
    }

    /**
     * Writes every field, defaults included, so the output always has all five keys; a null value
     * throws unless the adapter is wrapped with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: MessageExtraEntity?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("courseRecordId")
        stringAdapter.toJson(writer, value.courseRecordId)
        writer.name("teacherId")
        stringAdapter.toJson(writer, value.teacherId)
        writer.name("teacherName")
        stringAdapter.toJson(writer, value.teacherName)
        writer.name("avatar")
        stringAdapter.toJson(writer, value.avatar)
        writer.name("showType")
        intAdapter.toJson(writer, value.showType)
        writer.endObject()
    }
}
