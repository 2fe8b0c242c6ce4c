/*
 * Converts RecommendEntity to and from a JSON object with Moshi. fromJson decodes each known name
 * into a local through the shared string or int adapter, and clears that property's bit in mask.
 * It then calls a reflected constructor that takes the mask, so properties absent from the JSON
 * fall to the constructor's defaults. The constructor is looked up once and kept in
 * constructorRef. toJson writes all nine properties in a fixed order.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "unused", "ClassName", "REDUNDANT_PROJECTION",
    "RedundantVisibilityModifier", "UncheckedCast", "MoveLambdaOutsideParentheses")
public class RecommendEntityJsonAdapter(moshi: Moshi) : JsonAdapter<RecommendEntity>() {
  /**
   * The index order here is what selectName returns, so the when branches 0 to 8 must follow this
   * list.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("appName", "appContent",
      "appVerticalContent", "appIcon", "appVerticalBgImage", "appBgMusic", "appUrl", "cardId",
      "appType")

  /**
   * One adapter serves all eight string properties; appName is only the label given when
   * requesting it.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "appName")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "appType")

  @Volatile
  private var constructorRef: Constructor<RecommendEntity>? = null

  /**
   * 37 is the exact length: 21 for the prefix, 15 for RecommendEntity and 1 for the parenthesis.
   */
  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("RecommendEntity").append(')') }

  public override fun fromJson(reader: JsonReader): RecommendEntity {
    var appName: String? = null
    var appContent: String? = null
    var appVerticalContent: String? = null
    var appIcon: String? = null
    var appVerticalBgImage: String? = null
    var appBgMusic: String? = null
    var appUrl: String? = null
    var cardId: String? = null
    var appType: Int = 0
    // Each read property clears its bit; set bits tell the constructor to use defaults.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null throws here rather than counting as absent; only a missing name leaves the
          // bit set.
          appName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appName", "appName", reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          appContent = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appContent", "appContent", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          appVerticalContent = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appVerticalContent", "appVerticalContent", reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          appIcon = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appIcon", "appIcon", reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          appVerticalBgImage = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appVerticalBgImage", "appVerticalBgImage", reader)
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          appBgMusic = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appBgMusic", "appBgMusic", reader)
          mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
          appUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appUrl", "appUrl", reader)
          mask = mask and 0xffffffbf.toInt()
        }
        7 -> {
          cardId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cardId", "cardId", reader)
          mask = mask and 0xffffff7f.toInt()
        }
        8 -> {
          // The local 0 reaches the entity only when this branch clears bit 8; otherwise the
          // default replaces it.
          appType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appType", "appType", reader)
          mask = mask and 0xfffffeff.toInt()
        }
      }
    }
    reader.endObject()
    // The parameters are the nine properties, then the Int mask and the marker type, in the order
    // of the arguments below; the final null fills the marker slot.
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<RecommendEntity> = this.constructorRef ?:
        RecommendEntity::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, String::class.java, Int::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
        appName,
        appContent,
        appVerticalContent,
        appIcon,
        appVerticalBgImage,
        appBgMusic,
        appUrl,
        cardId,
        appType,
        mask,
        null
    )
  }

  public override fun toJson(writer: JsonWriter, value: RecommendEntity?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All nine names are always written, even though fromJson accepts objects that lack some of
    // them.
    writer.beginObject()
    writer.name("appName")
    stringAdapter.toJson(writer, value.appName)
    writer.name("appContent")
    stringAdapter.toJson(writer, value.appContent)
    writer.name("appVerticalContent")
    stringAdapter.toJson(writer, value.appVerticalContent)
    writer.name("appIcon")
    stringAdapter.toJson(writer, value.appIcon)
    writer.name("appVerticalBgImage")
    stringAdapter.toJson(writer, value.appVerticalBgImage)
    writer.name("appBgMusic")
    stringAdapter.toJson(writer, value.appBgMusic)
    writer.name("appUrl")
    stringAdapter.toJson(writer, value.appUrl)
    writer.name("cardId")
    stringAdapter.toJson(writer, value.cardId)
    writer.name("appType")
    intAdapter.toJson(writer, value.appType)
    writer.endObject()
  }
}
