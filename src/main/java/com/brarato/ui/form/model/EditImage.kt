/*
 * Represents an image from either a local file path or a remote URL; each factory sets exactly one
 * field and leaves the other null.
 */
package com.brarato.ui.form.model

class EditImage {
    var localPath: String? = null
    var imageUrl: String? = null

    companion object {
        fun local(localPath: String): EditImage {
            val image = EditImage()
            image.localPath = localPath
            return image
        }

        fun url(url: String): EditImage {
            val image = EditImage()
            image.imageUrl = url
            return image
        }
    }
}
