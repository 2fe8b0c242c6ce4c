/*
 * Reads and writes TeacherEntity as JSON with Moshi. fromJson matches each key against a fixed
 * name table and hands the value to a String, Boolean, Int or TeacherTag-list adapter. It records
 * which fields arrived in a bitmask, then builds the object through TeacherEntity's
 * default-argument constructor, so absent fields take their declared defaults. toJson writes every
 * property in the same table order. Sub-adapters are resolved once from the Moshi instance when
 * the adapter is built; the reflective constructor is looked up on the first decode and cached for
 * later calls.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TeacherEntityJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TeacherEntity>() {
    /**
     * A name's position in this table is both the index selectName returns and the bit number
     * cleared in mask0. Reordering names without updating the when branches and masks would assign
     * values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("avatar", "birthday",
        "complete", "education", "experiences", "gender", "identityCard", "mobile", "name",
        "school", "teacherId", "instrumentName", "profile", "teacherTagList")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "avatar")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "complete")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "education")

    /**
     * Items are decoded by whatever adapter Moshi supplies for TeacherTag.
     */
    private val mutableListOfTeacherTagAdapter: JsonAdapter<MutableList<TeacherTag>> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java,
        TeacherTag::class.java), emptySet(), "teacherTagList")

    /**
     * Caches the reflective constructor across calls. Two threads may both look it up at once;
     * either result is stored, and both are equivalent.
     */
    @Volatile
    private var constructorRef: Constructor<TeacherEntity>? = null

    /**
     * A capacity of 35 fits the fixed text GeneratedJsonAdapter(TeacherEntity) exactly.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("TeacherEntity").append(')')
    }

    /**
     * Keys may appear in any order, and a repeated key overwrites the earlier value. A JSON null
     * for any known key throws instead of falling back to the default.
     */
    override fun fromJson(reader: JsonReader): TeacherEntity {
        var avatar: String? = null
        var birthday: String? = null
        // These starting values do not reach the object when the key is absent. The bit left set
        // in mask0 makes the constructor use the declared default instead.
        var complete: Boolean? = false
        var education: Int? = 0
        var experiences: Int? = 0
        var gender: Int? = 0
        var identityCard: String? = null
        var mobile: String? = null
        var name: String? = null
        var school: String? = null
        var teacherId: String? = null
        var instrumentName: String? = null
        var profile: String? = null
        var teacherTagList: MutableList<TeacherTag>? = null
        // All 32 bits set means every parameter takes its default, and each decoded field clears
        // its own bit. Example: input with only avatar and name clears bits 0 and 8, giving
        // 0xfffffefe, so only those two arguments are used.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // The adapter yields null only for a JSON null, which unexpectedNull turns
                    // into a thrown exception naming the field and the reader's path.
                    avatar = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("avatar", "avatar", reader)
                    // Clearing bit 0 marks avatar as supplied.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    birthday = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("birthday", "birthday", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    complete = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("complete", "complete", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    education = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("education", "education", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    experiences = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("experiences", "experiences", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    gender = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("gender", "gender", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    identityCard = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("identityCard", "identityCard", reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    mobile = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("mobile", "mobile", reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    name = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("name", "name", reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    school = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("school", "school", reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    teacherId = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("teacherId", "teacherId", reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    instrumentName = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("instrumentName", "instrumentName", reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    profile = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("profile", "profile", reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    teacherTagList = mutableListOfTeacherTagAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("teacherTagList", "teacherTagList", reader)
                    // Bit 13 is the last of the fourteen bits used; the upper bits always stay
                    // set.
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
            }
        }
        reader.endObject()
        // The parameter list matches the default-argument constructor: the fourteen property
        // types, then an Int bitmask and the marker type. A mismatch makes getDeclaredConstructor
        // throw NoSuchMethodException.
        val localConstructor = constructorRef ?:
                TeacherEntity::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, MutableList::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                constructorRef = it
                }
        // String and list slots that were never read go in as null, and the constructor ignores
        // them because their bits are still set. The trailing null fills the marker parameter.
        return localConstructor.newInstance(
            avatar,
            birthday,
            complete,
            education,
            experiences,
            gender,
            identityCard,
            mobile,
            name,
            school,
            teacherId,
            instrumentName,
            profile,
            teacherTagList,
            mask0,
            null
        )
    }

    /**
     * Output always contains all fourteen keys, default values included, in the options order. A
     * null value throws unless this adapter is wrapped with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: TeacherEntity?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("avatar")
        stringAdapter.toJson(writer, value.avatar)

        writer.name("birthday")
        stringAdapter.toJson(writer, value.birthday)

        writer.name("complete")
        booleanAdapter.toJson(writer, value.complete)

        writer.name("education")
        intAdapter.toJson(writer, value.education)

        writer.name("experiences")
        intAdapter.toJson(writer, value.experiences)

        writer.name("gender")
        intAdapter.toJson(writer, value.gender)

        writer.name("identityCard")
        stringAdapter.toJson(writer, value.identityCard)

        writer.name("mobile")
        stringAdapter.toJson(writer, value.mobile)

        writer.name("name")
        stringAdapter.toJson(writer, value.name)

        writer.name("school")
        stringAdapter.toJson(writer, value.school)

        writer.name("teacherId")
        stringAdapter.toJson(writer, value.teacherId)

        writer.name("instrumentName")
        stringAdapter.toJson(writer, value.instrumentName)

        writer.name("profile")
        stringAdapter.toJson(writer, value.profile)

        writer.name("teacherTagList")
        // The list and each TeacherTag in it are written by the adapter resolved at construction.
        mutableListOfTeacherTagAdapter.toJson(writer, value.teacherTagList)

        writer.endObject()
    }
}
