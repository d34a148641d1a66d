/*
 * Models one media attachment (image, video or PDF) as a type, a MediaLocation and a mutable
 * extras map, and converts it to and from server strings, Gson JSON, Android parcels and the Map
 * shape exchanged with Flutter. The companion factories sort incoming strings by extension and by
 * whether they contain "storage", then store name and extension keys in the extras. Most mutators
 * change this same instance and return it, so calls can be chained. Parcel writing and the Creator
 * must keep the same field order.
 */
package faraday.utils

import android.os.Parcel
import android.os.Parcelable
import android.widget.ImageView
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import com.brarato.R
import com.brarato.ext.getString
import com.brarato.ext.isJson
import com.brarato.ext.loadByte
import com.brarato.ext.loadUri
import com.brarato.service.image.ServerImage
import java.io.Serializable
import java.lang.reflect.Type
import java.util.HashMap
import java.util.UUID

@JsonAdapter(FaradayMedia::class)
data class FaradayMedia(
    val type: FaradayMediaType,
    val location: MediaLocation,
    private val ext: HashMap<String, Any?> = hashMapOf()
) : Serializable, Parcelable, JsonDeserializer<FaradayMedia>, JsonSerializer<FaradayMedia> {

    /**
     * These flags and values are read from location once, at construction.
     */
    val isRemote = location.isRemote()
    val isLocal = location.isLocal()
    val isObject = location.isObject()
    val obj = location.obj
    val path: String? = location.path
    val url: String? = location.url

    val isImage = type == FaradayMediaType.IMAGE
    val isVideo = type == FaradayMediaType.VIDEO
    val isPDF = type == FaradayMediaType.PDF
    val extras: Map<String, Any?>
        get() {
            return ext
        }


    /**
     * Builds the Map form that fromFlutter reads back. A FaradayMedia thumbnail is replaced by its
     * own map inside ext itself, not just in the returned copy, so later reads of ext["thumbnail"]
     * get a Map. This is why loadTo also handles that case.
     */
    val value: HashMap<String, Any?>
        get() {
            val map = hashMapOf<String, Any?>()
            map["location"] = location.value
            map["type"] = type.ordinal
            ext["thumbnail"]?.let { thumbnail ->
                if (thumbnail is FaradayMedia) {
                    ext["thumbnail"] = thumbnail.value
                }
            }
            map["ext"] = ext
            return map
        }

    fun loadTo(imageView: ImageView, scale: Float = .5F) {
        // For images the branch order sets priority: raw bytes first, then the local path, then
        // the remote url. A media that matches none of them leaves the view unchanged.
        when {
            isImage -> when {
                isObject -> imageView.loadByte(obj, scale)
                isLocal -> imageView.loadUri(path, scale)
                isRemote -> imageView.loadUri(url, scale)
            }
            isPDF -> {
                imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                imageView.setImageResource(R.drawable.icon_pdf)
            }
            // A video draws its thumbnail, if any, either directly or from the map written by
            // value, using location.path before location.url. A map with any non-String key is
            // skipped.
            isVideo -> {
                (ext["thumbnail"])?.let {
                    when (it) {
                        is FaradayMedia -> it.loadTo(imageView, scale)
                        is Map<*, *> -> {
                            if (it.keys.all { key -> key is String }) {
                                val checks = it as? Map<String, Any?>
                                val loc = (checks?.get("location") as? Map<*, *>)
                                    ?.takeIf { locMap -> locMap.keys.all { key -> key is String } }
                                val map = (loc as? Map<String, Any?>)
                                val path: String? = (map?.get("path") as? String)
                                val url: String? = (map?.get("url") as? String)
                                imageView.loadUri(path ?: url, scale)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Remote media is returned untouched. Otherwise a unique name is recorded in ext under several
     * keys, and the same instance is returned. For example, prefix "chat" on an IMAGE gives
     * "chat/<random uuid>.png".
     */
    fun copyPrefix(namePrefix: String): FaradayMedia {
        if (isRemote) {
            return this
        }
        val extName = when (type) {
            FaradayMediaType.IMAGE -> "png"
            FaradayMediaType.VIDEO -> "mp4"
            FaradayMediaType.PDF -> "pdf"
        }
        val name = "$namePrefix/${UUID.randomUUID()}.$extName"

        ext.apply {
            put("namePrefix", namePrefix)
            put("name", name)
            put("url", name)
            put("fileName", name)
            put("extName", extName)
        }
        return this
    }

    /**
     * Adds entries to the extras in place, overwriting any existing keys. A null map changes
     * nothing.
     */
    fun put(addition: Map<String, Any?>?): FaradayMedia {
        addition?.let { ext.putAll(addition) }
        return this
    }

    fun put(vararg pair: Pair<String, Any?>): FaradayMedia {
        ext.putAll(mapOf(*pair))
        return this
    }

    operator fun get(key: String) = ext[key]

    /**
     * Unlike put, this takes only non-null values.
     */
    fun set(key: String, value: Any) {
        ext[key] = value
    }

    /**
     * Because T is reified, a stored value of another type gives null instead of throwing.
     */
    inline fun <reified T> find(key: String) = get(key) as? T?

    override fun describeContents() = 0
    /**
     * The field order here (type name, location, entry count, then each key and value) must match
     * Creator.createFromParcel exactly, or reading will misalign.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(type.name)
            writeSerializable(location)
            writeInt(ext.size)
            ext.forEach {
                writeString(it.key)
                writeValue(it.value)
            }
        }
    }

    /**
     * Uses "url", or "name" if url is absent, as the remote address, and routes it by the text
     * after its last dot. For example, "a/b.mp4" gives a remote video, and a string with no dot
     * uses the whole string as its extension. Returns null when the element is null or neither key
     * yields a value.
     */
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): FaradayMedia? {
        json?.asJsonObject?.let { jsonObject ->
            val name = jsonObject.getString("name")
            val fileName = jsonObject.getString("fileName")
            (jsonObject.getString("url") ?: name)?.let { url ->
                val extension = url.substringAfterLast(".")
                return FaradayMedia.remote(url, extension).put(
                    "name" to url,
                    "url" to url,
                    "fileName" to fileName,
                    "extName" to extension
                )
            }
        }
        return null
    }

    /**
     * Writes the same address under both "name" and "url", preferring the stored "name". A null
     * source gives an empty object.
     */
    override fun serialize(
        src: FaradayMedia?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        if (src == null) return JsonObject()

        val url = src["name"] as? String ?: src["url"] as? String

        return JsonObject().apply {
            addProperty("name", url)
            addProperty("url", url)
            addProperty("fileName", src["fileName"] as? String?)
            addProperty("extName", src["extName"] as? String?)
        }
    }

    class Creator : Parcelable.Creator<FaradayMedia> {
        override fun createFromParcel(parcel: Parcel): FaradayMedia {
            // The `!!` on each string read will throw if the parcel was not written by
            // writeToParcel.
            val type = FaradayMediaType.valueOf(parcel.readString()!!)
            val location = parcel.readSerializable() as MediaLocation
            val size = parcel.readInt()
            val ext = HashMap<String, Any?>(size)
            for (i: Int in 0 until size) {
                ext[parcel.readString()!!] = parcel.readValue(FaradayMedia::class.java.classLoader)
            }
            return FaradayMedia(type, location, ext)
        }

        override fun newArray(size: Int): Array<FaradayMedia?> {
            return arrayOfNulls(size)
        }
    }

    object Image {
        fun local(image: ByteArray?, imagePath: String?): FaradayMedia {
            val location = MediaLocation.local(image, imagePath)
            return FaradayMedia(FaradayMediaType.IMAGE, location)
        }

        fun remote(url: String): FaradayMedia {
            val location = MediaLocation.remote(url)
            return FaradayMedia(FaradayMediaType.IMAGE, location)
        }
    }

    object Video {
        fun local(localPath: String): FaradayMedia {
            val location = MediaLocation.path(localPath)
            return FaradayMedia(FaradayMediaType.VIDEO, location)
        }

        fun remote(url: String): FaradayMedia {
            val location = MediaLocation.remote(url)
            return FaradayMedia(FaradayMediaType.VIDEO, location)
        }
    }

    object PDF {
        fun remote(url: String): FaradayMedia {
            val location = MediaLocation.remote(url)
            return FaradayMedia(FaradayMediaType.PDF, location)
        }
    }

    companion object {
        /**
         * Null or empty input gives an empty list. Input that isJson accepts is parsed as one
         * object or an array; any other input is treated as a single URL.
         */
        fun fromServer(string: String?): List<FaradayMedia> {
            if (string.isNullOrEmpty()) return listOf()
            return if (string.isJson()) {
                fromJsonString(string)
            } else {
                listOf(fromURL(string))
            }
        }

        private fun fromURL(url: String): FaradayMedia {
            val extension = url.split("?").first().split(".").last()
            val ext = mapOf("extName" to extension, "ext" to extension)
            val media = when {
                // A string without "storage" becomes remote media. One containing it is treated as
                // a local path, as a video, PDF or image according to its extension.
                !url.contains("storage") -> remote(url, extension)
                extension == "mp4" -> Video.local(url)
                extension == "pdf" -> FaradayMedia(FaradayMediaType.PDF, MediaLocation.path(url))
                else -> Image.local(null, url)
            }
            return media.put(ext)
        }

        private fun fromJSON(obj: JsonObject): FaradayMedia {
            // The address is taken from "name", then "url", then the empty string, and is then
            // normalized in the same way as a plain URL.
            val name = obj.getString("name") ?: obj.getString("url") ?: ""
            val fileName = obj.getString("fileName") ?: ""
            val extName = obj.getString("extName") ?: ""

            return fromURL(name).put("name" to name, "url" to name, "fileName" to fileName, "extName" to extName)
        }

        private fun fromJsonString(jsonStr: String): List<FaradayMedia> {
            try {
                val json = JsonParser().parse(jsonStr)
                if (json.isJsonObject) {
                    return listOf(fromJSON(json.asJsonObject))
                }
                if (json.isJsonArray) {
                    val lst = arrayListOf<FaradayMedia>()
                    val arr = json.asJsonArray
                    // Object elements go through fromJSON; any other element is read with
                    // asString. An element that cannot be read that way throws, and the catch
                    // below then discards the whole list, including items already parsed.
                    arr.forEach { element ->
                        if (element.isJsonObject) {
                            lst.add(fromJSON(element.asJsonObject))
                        } else {
                            lst.add(fromURL(element.asString))
                        }
                    }
                    return lst
                }
            } catch (e: Exception) {
                // malformed input yields an empty list
            }
            // Also reached for valid JSON that is neither an object nor an array.
            return emptyList()
        }

        /**
         * Only remote images get a "name" extra here; the video and PDF branches add nothing.
         */
        private fun remote(url: String, ext: String): FaradayMedia {
            return when (ext) {
                "mp4" -> {
                    Video.remote(url)
                }
                "pdf" -> PDF.remote(url)
                else -> Image.remote(url).put("name" to url)
            }
        }

        fun fromFlutter(value: Map<*, *>): FaradayMedia {
            // A nested map is accepted only if every key is a String; otherwise it is treated as
            // absent.
            val ext = (value["ext"] as? Map<*, *>)?.let { rl ->
                if (rl.keys.all { key -> key is String }) {
                    rl as Map<String, Any?>
                } else null
            }

            val location = (value["location"] as? Map<*, *>)?.let { lol ->
                if (lol.keys.all { key -> key is String }) {
                    lol as Map<String, Any?>
                } else null
            }
            val obj: ByteArray? = location?.get("obj") as? ByteArray
            val path: String? = location?.get("path") as? String
            val url: String? = location?.get("url") as? String

            // The type is compared with the Int literals 0, 1 and 2, matching the ordinal written
            // by value. A number boxed as another type, such as Long, will not match and throws
            // below.
            val type = value["type"]

            val media = when (type) {
                // A url always wins over local data. An image with no url falls back to
                // Image.local even if both obj and path are null, whereas video and PDF reject
                // that case.
                0 -> if (url != null) Image.remote(url) else Image.local(obj, path)
                1 -> if (url != null) Video.remote(url) else if (path != null) Video.local(path) else null
                2 -> if (url != null) PDF.remote(url) else null
                else -> null
            } ?: throw IllegalArgumentException("Unsupported media type or both url and local path is null!")

            ext?.let(media::put)

            return media
        }

        fun from(serverImage: ServerImage): FaradayMedia {
            // Missing fields become empty strings. The media is always treated as a remote image
            // at the name.
            val name = serverImage.name ?: ""
            val fileName = serverImage.fileName ?: ""
            val extName = serverImage.extName ?: ""

            return Image.remote(serverImage.name ?: "").put("name" to name, "url" to name, "fileName" to fileName, "extName" to extName)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<FaradayMedia> = Creator()

    }
}
