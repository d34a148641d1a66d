// Stand-in for the youth Banner 1.x library: the app's loader that puts one banner image into an ImageView.
package com.youth.banner.loader

import android.content.Context
import android.widget.ImageView

abstract class ImageLoader {
    abstract fun displayImage(context: Context, path: Any?, imageView: ImageView)
}
