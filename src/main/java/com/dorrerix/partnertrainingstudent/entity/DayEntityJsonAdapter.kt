/*
 * Converts DayEntity to and from a JSON object with the keys date and isSelect. fromJson skips
 * unknown keys and rejects explicit nulls. It clears a mask bit for each key it finds, then passes
 * the mask to DayEntity's constructor so missing keys take their defaults. Date values are
 * converted by whatever adapter the given Moshi instance returns for Date. toJson always writes
 * both keys.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class DayEntityJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DayEntity>() {

    /**
     * selectName returns 0 for date and 1 for isSelect, and the when branches below rely on that
     * order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("date", "isSelect")
    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "date")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "isSelect")

    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("DayEntity").append(')') }

    @Volatile
    private var constructorRef: Constructor<DayEntity>? = null

    override fun fromJson(reader: JsonReader): DayEntity {
        // A null date is passed when the key is missing; bit 0 still being set makes the
        // constructor replace it with a new Date.
        var date: Date? = null
        var isSelect: Boolean = false
        // Bit 0 marks date and bit 1 marks isSelect. Reading only date leaves 0xFFFFFFFE, so
        // isSelect takes its default of false.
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
                    date = this.dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date", "date", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    isSelect = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isSelect",
                            "isSelect", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // The lookup happens once and is stored in constructorRef; the argument types must match
        // DayEntity's two properties plus the mask and marker.
        @Suppress("UNCHECKED_CAST")
        val localConstructor: Constructor<DayEntity> = this.constructorRef ?:
                DayEntity::class.java.getDeclaredConstructor(Date::class.java, Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(date, isSelect, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: DayEntity?) {
        // Null values throw here; callers that need nulls must wrap this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("date")
        this.dateAdapter.toJson(writer, value.date)
        writer.name("isSelect")
        this.booleanAdapter.toJson(writer, value.isSelect)
        writer.endObject()
    }
}
