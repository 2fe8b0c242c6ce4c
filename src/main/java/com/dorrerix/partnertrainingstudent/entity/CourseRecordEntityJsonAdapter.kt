/*
 * Converts CourseRecordEntity to and from a JSON object with the keys id, read, startTime, status
 * and teacherDTO, handing each value to a Moshi adapter for its type. fromJson accepts keys in any
 * order, skips unknown ones, and throws on an explicit null. It clears one bit of a mask for each
 * key it reads, then calls the entity's constructor that takes that mask, so absent fields get
 * their defaults. toJson writes all five keys in a fixed order. The reflected constructor is
 * looked up on the first read and reused afterwards.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CourseRecordEntityJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CourseRecordEntity>() {
    /**
     * The position of each name here is the index selectName returns, so this order must match the
     * when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "read", "startTime", "status", "teacherDTO")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(),
            "read")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "startTime")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "status")

    private val teacherEntityAdapter: JsonAdapter<TeacherEntity> = moshi.adapter(TeacherEntity::class.java, emptySet(),
            "teacherDTO")

    override fun toString(): String = buildString(40) {
            append("GeneratedJsonAdapter(").append("CourseRecordEntity").append(')') }

    /**
     * Volatile so that a constructor cached by one thread is seen by others; threads that race
     * only repeat the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<CourseRecordEntity>? = null

    override fun fromJson(reader: JsonReader): CourseRecordEntity {
        var id: String? = null
        // Primitives start at zero placeholders because they cannot be null; if a key is absent,
        // its mask bit stays set and the constructor uses the field's default instead.
        var read: Boolean = false
        var startTime: Long = 0L
        var status: Int = 0
        var teacherDTO: TeacherEntity? = null
        // Starts with every bit set; bits 0 to 4 stand for id, read, startTime, status and
        // teacherDTO. For example, if only id and status are read, the mask becomes -1 and ~1 and
        // ~8 = 0xFFFFFFF6, leaving read, startTime and teacherDTO to take their defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null throws an exception naming the property and the reader's path
                    // rather than storing null.
                    id = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    read = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("read", "read", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    startTime = this.longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startTime", "startTime",
                            reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    status = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    teacherDTO = this.teacherEntityAdapter.fromJson(reader) ?: throw Util.unexpectedNull("teacherDTO",
                            "teacherDTO", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        // The parameter list is the five fields followed by the Int mask and the
        // default-constructor marker type, so it must track the entity's property order.
        @Suppress("UNCHECKED_CAST")
        val localConstructor: Constructor<CourseRecordEntity> = this.constructorRef ?:
                CourseRecordEntity::class.java.getDeclaredConstructor(String::class.java, Boolean::class.javaPrimitiveType,
                Long::class.javaPrimitiveType, Int::class.javaPrimitiveType, TeacherEntity::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // The marker argument is passed as null; the mask alone decides which fields are
        // defaulted.
        return localConstructor.newInstance(id, read, startTime, status, teacherDTO, mask0, null)
    }

    /**
     * Every property is written, defaults included, so the output always has all five keys.
     */
    override fun toJson(writer: JsonWriter, value: CourseRecordEntity?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        this.stringAdapter.toJson(writer, value.id)
        writer.name("read")
        this.booleanAdapter.toJson(writer, value.read)
        writer.name("startTime")
        this.longAdapter.toJson(writer, value.startTime)
        writer.name("status")
        this.intAdapter.toJson(writer, value.status)
        writer.name("teacherDTO")
        this.teacherEntityAdapter.toJson(writer, value.teacherDTO)
        writer.endObject()
    }
}
