/*
 * Converts PushEntity to and from JSON objects for Moshi. fromJson reads the six names in any
 * order into locals and records which ones appeared in a bit mask. It then builds the entity
 * through Kotlin's default-argument constructor, so absent fields take their declared defaults.
 * That constructor is found by reflection once and cached in constructorRef. toJson always writes
 * all six fields in a fixed order.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PushEntityJsonAdapter(moshi: Moshi) : JsonAdapter<PushEntity>() {
    /**
     * The order of names here fixes the indexes selectName returns: link is 0, and so on through
     * pushType at 5.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("link", "name", "messageId",
        "avatar", "url", "pushType")

    /**
     * One String adapter is shared by all six fields, for both reading and writing.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "link")

    @Volatile
    private var constructorRef: Constructor<PushEntity>? = null

    override fun toString(): String = "GeneratedJsonAdapter(" + "PushEntity" + ")"

    override fun fromJson(reader: JsonReader): PushEntity {
        var link: String? = null
        var name: String? = null
        var messageId: String? = null
        var avatar: String? = null
        var url: String? = null
        var pushType: String? = null
        // Every bit starts set, which means "use the default"; each field that is read clears its
        // bit (link is bit 0 through pushType at bit 5). Example: JSON with only link and url
        // leaves the mask at 0xffffffee, so name, messageId, avatar and pushType get empty
        // defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A result of -1 means the name is not in options; the name and its value are skipped,
            // so unknown keys are ignored.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null is rejected with an exception rather than replaced by
                    // the default.
                    link = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("link", "link",
                        reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                        reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    messageId = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("messageId", "messageId", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    avatar = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("avatar",
                        "avatar", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url",
                        reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    pushType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pushType",
                        "pushType", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        // The signature is six Strings, the int mask and the DefaultConstructorMarker, which
        // matches Kotlin's synthetic constructor for default arguments.
        val localConstructor: Constructor<PushEntity> = this.constructorRef ?:
                PushEntity::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                        String::class.java, String::class.java, String::class.java, String::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it }
        // Each local left null still has its mask bit set, so the constructor substitutes the
        // default instead of the null.
        return localConstructor.newInstance(
            link,
            name,
            messageId,
            avatar,
            url,
            pushType,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: PushEntity?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("link")
        stringAdapter.toJson(writer, value.link)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("messageId")
        stringAdapter.toJson(writer, value.messageId)
        writer.name("avatar")
        stringAdapter.toJson(writer, value.avatar)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.name("pushType")
        stringAdapter.toJson(writer, value.pushType)
        writer.endObject()
    }
}
