package com.brarato.ext

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import android.webkit.WebView
import faraday.utils.FaradayMedia

/** Shows a remote or local PDF in the web view. */
fun WebView.loadMedia(media: FaradayMedia) {
    settings.javaScriptEnabled = true
    loadUrl(media.url ?: "file://${media.path}")
}

/** Turns the view from [from] to [to] degrees over [duration] ms. */
fun View.rotate(from: Float, to: Float, duration: Long = 500L) {
    rotation = from
    animate().rotation(to).setDuration(duration).start()
}

/** Keeps the view turning, a full turn each [period] ms, until its animator is ended. */
fun View.rotateRepeat(period: Long = 1000L): ObjectAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f).apply {
    duration = period
    repeatCount = ValueAnimator.INFINITE
    interpolator = LinearInterpolator()
    start()
}
