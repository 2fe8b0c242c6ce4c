/*
 * Converts MessageResponseEntity to and from JSON with Moshi. fromJson matches keys by index,
 * tracks the keys present in mask0 and builds the object through the cached synthetic defaults
 * constructor, so missing keys take the class defaults. toJson writes all three fields. Message
 * entries are decoded one element at a time by whatever adapter Moshi supplies for MessageEntity.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MessageResponseEntityJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MessageResponseEntity>() {
    /**
     * This order fixes the selectName indexes 0 to 2 that the when branches below depend on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("cursor",
            "entries", "hasMore")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "cursor")

    /**
     * Built from the parameterized type List<MessageEntity>, so each element is handled by Moshi's
     * MessageEntity adapter.
     */
    private val listOfMessageEntityAdapter: JsonAdapter<List<MessageEntity>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, MessageEntity::class.java),
            emptySet(), "entries")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "hasMore")

    @Volatile
    private var constructorRef: Constructor<MessageResponseEntity>? = null

    /**
     * Capacity 43: 21 for the prefix, 21 for the class name and 1 for the bracket.
     */
    override fun toString(): String = buildString(43) {
            append("GeneratedJsonAdapter(").append("MessageResponseEntity").append(')') }

    override fun fromJson(reader: JsonReader): MessageResponseEntity {
        // The placeholders for cursor and hasMore are ignored while their mask bits stay set.
        var cursor: Int? = 0
        var entries: List<MessageEntity>? = null
        var hasMore: Boolean? = false
        // Example: {} leaves mask0 at -1, giving cursor 0, empty entries and hasMore false. All
        // three keys give 0xfffffff8, so no defaults are used.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // cursor
                    cursor = intAdapter.fromJson(reader)
                    if (cursor == null) {
                        throw Util.unexpectedNull("cursor", "cursor", reader)
                    }
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // entries
                    entries = listOfMessageEntityAdapter.fromJson(reader)
                    // A null entries value fails here instead of becoming an empty list.
                    if (entries == null) {
                        throw Util.unexpectedNull("entries", "entries", reader)
                    }
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    // hasMore
                    hasMore = booleanAdapter.fromJson(reader)
                    if (hasMore == null) {
                        throw Util.unexpectedNull("hasMore", "hasMore", reader)
                    }
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // The constructor lookup lists the three field types, an int for the mask and the marker
        // class; they must match the generated defaults constructor or the lookup fails.
        reader.endObject()
        // Reflectively invoke the synthetic defaults constructor
        @Suppress("UNCHECKED_CAST")
        val localConstructor = this.constructorRef ?:
                MessageResponseEntity::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                List::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Only the marker's type matters for choosing the constructor, so null is passed as its
        // value.
        return localConstructor.newInstance(
            cursor,
            entries,
            hasMore,
            mask0,
            null
        )
    }

    /**
     * Always writes all three keys, including defaults; a null value throws unless the adapter is
     * wrapped with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: MessageResponseEntity?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cursor")
        intAdapter.toJson(writer, value.cursor)
        writer.name("entries")
        listOfMessageEntityAdapter.toJson(writer, value.entries)
        writer.name("hasMore")
        booleanAdapter.toJson(writer, value.hasMore)
        writer.endObject()
    }
}
