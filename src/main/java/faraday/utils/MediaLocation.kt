/*
 * Records where a media item lives, as raw bytes, a local path or a URL, and round-trips through a
 * map via value and convertLocation.
 */
package faraday.utils

import java.io.Serializable

class MediaLocation(
    val obj: ByteArray?,
    val path: String?,
    val url: String?,
) : Serializable {

    fun isRemote(): Boolean {
        // A URL outranks the other fields, so an instance with both a path and a URL counts as
        // remote.
        return url != null
    }

    fun isLocal(): Boolean {
        return !isRemote()
    }

    fun isObject(): Boolean {
        return isLocal() && obj != null
    }

    val value: HashMap<String, Any>
        get() = hashMapOf<String, Any>().apply {
            if (obj != null) put("obj", obj)
            if (path != null) put("path", path)
            if (url != null) put("url", url)
        }

    companion object {
        fun local(obj: ByteArray?, localPath: String?): MediaLocation {
            return MediaLocation(obj, localPath, null)
        }

        fun obj(obj: ByteArray): MediaLocation {
            return local(obj, null)
        }

        fun path(localPath: String): MediaLocation {
            return local(null, localPath)
        }

        fun remote(url: String): MediaLocation {
            // A relative name such as "img/a.png" gets a fixed base address prefix, while any
            // value starting with "http" is kept as is.
            return MediaLocation(null, null, url.takeIf { it.startsWith("http") } ?: "https://static.media.example/$url")
        }

        fun convertLocation(value: Map<String, Any>?): MediaLocation {
            // Missing keys or values of the wrong type become null instead of failing.
            val obj = value?.get("obj") as? ByteArray
            val path = value?.get("path") as? String
            val url = value?.get("url") as? String
            return MediaLocation(obj, path, url)
        }
    }
}
