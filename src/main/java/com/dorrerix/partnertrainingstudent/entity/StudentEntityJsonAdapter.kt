/*
 * Converts StudentEntity to and from JSON objects with Moshi. fromJson matches each key against a
 * fixed name table, reads the value with a shared adapter for its type, rejects JSON nulls, and
 * clears one bit in an Int mask for each field it reads. It then calls the Kotlin defaults
 * constructor, looked up once by reflection and cached, so fields whose bits are still set take
 * their declared defaults. toJson writes all eleven fields in the same fixed order.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StudentEntityJsonAdapter(moshi: Moshi) : JsonAdapter<StudentEntity>() {
    /**
     * The index order is the contract: selectName returns 0 to 10 in this order, the when branches
     * below use those indexes, and each index is also the mask bit it clears and the constructor
     * parameter position.
     */
    private val options = JsonReader.Options.of("avatar", "birthday", "complete", "gender", "instrumentId", "instrumentName", "learnTimes", "level", "mobile", "name", "studentId")
    /**
     * One String adapter is shared by all eight string fields, and likewise below for the one
     * Boolean field and the two Int fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "avatar")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "complete")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "gender")
 
    // 存储更新的构造方法或者说是构造工厂的引用，放置重复获取浪费性能
    @Volatile
    private var constructorRef: Constructor<StudentEntity>? = null
 
    /**
     * Throws on a JSON null for any known key, while keys missing from the input fall back to the
     * class defaults rather than failing.
     */
    override fun fromJson(reader: JsonReader): StudentEntity? {
        var avatar: String? = null
        var birthday: String? = null
        // complete, gender and level start at false and 0 rather than null because their
        // constructor parameters are primitive and reflection cannot unbox null; the real default
        // still comes from the mask.
        var complete: Boolean? = false
        var gender: Int? = 0
        var instrumentId: String? = null
        var instrumentName: String? = null
        var learnTimes: String? = null
        var level: Int? = 0
        var mobile: String? = null
        var name: String? = null
        var studentId: String? = null
        // Bit i is cleared when the key with index i is read. For example, input holding only name
        // and level clears bits 9 and 7, giving 0xfffffd7f, so only those two take the read
        // values.
        var mask: Int = -1 // 是否进行了读取json[读取了其中一个属性则 mask[x] = ~mask[x]
        reader.beginObject() // 开始读取数据
        while (reader.hasNext()) {
            // A key repeated in the input overwrites the earlier value; its bit is already clear
            // and stays clear.
            when (reader.selectName(options)) {
                0 -> {
                    avatar = stringAdapter.fromJson(reader)
                    // json中该值为null时抛异常
                    if (avatar == null) throw Util.unexpectedNull(
                        "avatar",
                        "avatar",
                        reader
                    )
                    // 0xfffffffe has only bit 0 clear, so this marks avatar, parameter 0, as
                    // supplied; each branch below clears the bit matching its own index.
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    birthday = stringAdapter.fromJson(reader)
                    if (birthday == null) throw Util.unexpectedNull(
                        "birthday",
                        "birthday",
                        reader
                    )
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    complete = booleanAdapter.fromJson(reader)
                    if (complete == null) throw Util.unexpectedNull(
                        "complete",
                        "complete",
                        reader
                    )
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    gender = intAdapter.fromJson(reader)
                    if (gender == null) throw Util.unexpectedNull(
                        "gender",
                        "gender",
                        reader
                    )
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    instrumentId = stringAdapter.fromJson(reader)
                    if (instrumentId == null) throw Util.unexpectedNull(
                        "instrumentId",
                        "instrumentId",
                        reader
                    )
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    instrumentName = stringAdapter.fromJson(reader)
                    if (instrumentName == null) throw Util.unexpectedNull(
                        "instrumentName",
                        "instrumentName",
                        reader
                    )
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    learnTimes = stringAdapter.fromJson(reader)
                    if (learnTimes == null) throw Util.unexpectedNull(
                        "learnTimes",
                        "learnTimes",
                        reader
                    )
                    mask = mask and 0xffffffbf.toInt()
                }
                7 -> {
                    level = intAdapter.fromJson(reader)
                    if (level == null) throw Util.unexpectedNull(
                        "level",
                        "level",
                        reader
                    )
                    mask = mask and 0xffffff7f.toInt()
                }
                8 -> {
                    mobile = stringAdapter.fromJson(reader)
                    if (mobile == null) throw Util.unexpectedNull(
                        "mobile",
                        "mobile",
                        reader
                    )
                    mask = mask and 0xfffffeff.toInt()
                }
                9 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) throw Util.unexpectedNull(
                        "name",
                        "name",
                        reader
                    )
                    mask = mask and 0xfffffdff.toInt()
                }
                10 -> {
                    studentId = stringAdapter.fromJson(reader)
                    if (studentId == null) throw Util.unexpectedNull(
                        "studentId",
                        "studentId",
                        reader
                    )
                    mask = mask and 0xfffffbff.toInt()
                }
                -1 -> {
                    // selectName returned -1 without consuming the name, so both the name and the
                    // value are skipped to keep the reader at the next entry.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace, and throws if the loop stopped anywhere but at the end of
        // this object.
        reader.endObject() // 读取数据结束
        // The defaults constructor takes the eleven field types, then the Int mask, then the
        // DefaultConstructorMarker. Concurrent first calls may each repeat the lookup, and
        // whichever reference is stored works the same.
        val localConstructor = constructorRef ?: StudentEntity::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            Boolean::class.java,
            Int::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            Int::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            Int::class.java,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also {
            // 反射获得构造方法后存储传递引用，防止重复获取消耗性能
            constructorRef = it
        }
 
        // For each set bit, the constructor ignores the passed argument and evaluates that field's
        // default, so unread fields left null here never reach the object.
        return localConstructor.newInstance(
            avatar,
            birthday,
            complete,
            gender,
            instrumentId,
            instrumentName,
            learnTimes,
            level,
            mobile,
            name,
            studentId,
            mask,  // 未读取的属性使用默认值的标识
            null  // DefaultConstructorMarker占位
        )
    }
 
    /**
     * Writes every field, including those still at their defaults, so the output always has all
     * eleven keys; a null value throws instead of writing JSON null.
     */
    override fun toJson(writer: JsonWriter, value: StudentEntity?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject() // 开始写入
        writer.name("avatar")
        stringAdapter.toJson(writer, value.avatar)
        writer.name("birthday")
        stringAdapter.toJson(writer, value.birthday)
        writer.name("complete")
        booleanAdapter.toJson(writer, value.complete)
        writer.name("gender")
        intAdapter.toJson(writer, value.gender)
        writer.name("instrumentId")
        stringAdapter.toJson(writer, value.instrumentId)
        writer.name("instrumentName")
        stringAdapter.toJson(writer, value.instrumentName)
        writer.name("learnTimes")
        stringAdapter.toJson(writer, value.learnTimes)
        writer.name("level")
        intAdapter.toJson(writer, value.level)
        writer.name("mobile")
        stringAdapter.toJson(writer, value.mobile)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("studentId")
        stringAdapter.toJson(writer, value.studentId)
        writer.endObject() // 结束写入
    }
 
    /**
     * The capacity 35 equals the length of the resulting text.
     */
    override fun toString(): String =
        StringBuilder(35).append("GeneratedJsonAdapter(").append("StudentEntity").append(')')
            .toString()
}
