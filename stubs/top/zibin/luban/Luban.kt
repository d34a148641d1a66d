// Stand-in for the Luban image compressor: "compresses" by copying the loaded file into the cache directory.
package top.zibin.luban

import android.content.Context
import java.io.File
import java.io.IOException

class Luban private constructor(private val context: Context) {
    private val files = ArrayList<File>()

    fun load(file: File) = apply { files.add(file) }

    /** Returns a copy, under cacheDir/luban_disk_cache, of the loaded file with this path; throws IOException when it cannot. */
    @Throws(IOException::class)
    fun get(path: String): File {
        val source = files.firstOrNull { it.path == path } ?: File(path)
        if (!source.isFile) throw IOException("No such file: $path")
        val dir = File(context.cacheDir, "luban_disk_cache").apply { mkdirs() }
        return source.copyTo(File(dir, "${System.currentTimeMillis()}_${source.name}"), overwrite = true)
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = Luban(context)
    }
}
