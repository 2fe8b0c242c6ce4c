/*
 * Converts MessageEntity to and from a JSON object with nine keys: the eight constructor fields
 * plus extraData. fromJson starts every field at the same default the data class declares and
 * overwrites only the keys it finds. It then builds the object and sets extraData, which is a body
 * property rather than a constructor parameter. toJson writes the same nine keys in a fixed order.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MessageEntityJsonAdapter(moshi: Moshi) : JsonAdapter<MessageEntity>() {
  /**
   * The position in this list is the index that selectName returns, from 0 for description to 8
   * for extraData. The computed getters such as teacherName and messageTimeStr are not listed, so
   * they are neither read nor written.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("description", "extra",
      "messageId", "messageTime", "read", "sendUserId", "title", "type", "extraData")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "description")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "messageTime")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "read")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "type")

  private val nullableMessageExtraEntityAdapter: JsonAdapter<MessageExtraEntity?> =
      moshi.adapter(MessageExtraEntity::class.java, emptySet(), "extraData")

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("MessageEntity").append(')') }

  override fun fromJson(reader: JsonReader): MessageEntity {
    // These starting values match the constructor defaults, so a missing key leaves its default.
    // For example, {"title":"Hi"} yields title "Hi", type 0, read false and empty strings
    // elsewhere.
    var description: String = ""
    var extra: String = ""
    var messageId: String = ""
    var messageTime: Long = 0L
    var read: Boolean = false
    var sendUserId: String = ""
    var title: String = ""
    var type: Int = 0
    var extraData: MessageExtraEntity? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key that is present with an explicit JSON null throws instead of falling back to the
        // default.
        0 -> description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description",
            "description", reader)
        1 -> extra = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("extra", "extra",
            reader)
        2 -> messageId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("messageId",
            "messageId", reader)
        3 -> messageTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("messageTime",
            "messageTime", reader)
        4 -> read = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("read", "read",
            reader)
        5 -> sendUserId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sendUserId",
            "sendUserId", reader)
        6 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        7 -> type = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
        // This is the only field where an explicit null is kept; it leaves extraData null.
        8 -> extraData = nullableMessageExtraEntityAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its whole value, including any nested object, are skipped so the
          // loop stays on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // extraData cannot be passed to the constructor, so it is assigned on the new instance
    // afterwards.
    return MessageEntity(description = description,
        extra = extra,
        messageId = messageId,
        messageTime = messageTime,
        read = read,
        sendUserId = sendUserId,
        title = title,
        type = type).apply {
          this.extraData = extraData
        }
  }

  override fun toJson(writer: JsonWriter, value: MessageEntity?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every field is written on each call, including extraData when it is null, and the key order
    // matches the options list.
    writer.beginObject()
    writer.name("description")
    stringAdapter.toJson(writer, value.description)
    writer.name("extra")
    stringAdapter.toJson(writer, value.extra)
    writer.name("messageId")
    stringAdapter.toJson(writer, value.messageId)
    writer.name("messageTime")
    longAdapter.toJson(writer, value.messageTime)
    writer.name("read")
    booleanAdapter.toJson(writer, value.read)
    writer.name("sendUserId")
    stringAdapter.toJson(writer, value.sendUserId)
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.name("type")
    intAdapter.toJson(writer, value.type)
    writer.name("extraData")
    nullableMessageExtraEntityAdapter.toJson(writer, value.extraData)
    writer.endObject()
  }
}
