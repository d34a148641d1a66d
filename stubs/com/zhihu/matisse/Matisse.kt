// Stand-in for the Matisse image picker: records the selection settings for MatisseActivity and reads picked paths from its result.
package com.zhihu.matisse

import android.app.Activity
import android.content.Intent
import com.zhihu.matisse.engine.ImageEngine

class Matisse private constructor() {
    fun choose(mimeTypes: Set<MimeType>): SelectionCreator = SelectionCreator(mimeTypes).also { selection = it }

    companion object {
        /** The result extra MatisseActivity puts the picked file paths in. */
        const val EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path"

        /** The settings of the last choose(...) call, read by MatisseActivity. */
        @JvmStatic
        var selection: SelectionCreator? = null
            private set

        @JvmStatic
        fun from(activity: Activity) = Matisse()

        @JvmStatic
        fun obtainPathResult(data: Intent?): List<String> =
            data?.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH) ?: emptyList()
    }
}

class SelectionCreator internal constructor(val mimeTypes: Set<MimeType>) {
    var countable = false
        private set
    var maxSelectable = 1
        private set
    var thumbnailScale = 0.5f
        private set
    var imageEngine: ImageEngine? = null
        private set

    fun countable(countable: Boolean) = apply { this.countable = countable }
    fun maxSelectable(maxSelectable: Int) = apply { this.maxSelectable = maxSelectable }
    fun thumbnailScale(scale: Float) = apply { thumbnailScale = scale }
    fun imageEngine(engine: ImageEngine) = apply { imageEngine = engine }
}
