package com.brarato.base.ui

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import com.brarato.base.R
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Base of the native screens: shows the layout that [buildView] names, binds Rx requests to its
 * lifecycle, and is a CoroutineScope on the main thread that is cancelled when it is destroyed.
 */
abstract class BaseActivity : RxAppCompatActivity(), CoroutineScope by MainScope() {

    /** This screen, for code that reads it as a Context. */
    val context: BaseActivity get() = this

    @LayoutRes
    abstract fun buildView(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(buildView())
    }

    /** Uses the layout's toolbar as the action bar, with the title and a back arrow. */
    fun setToolbar(title: String?) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar) ?: return
        toolbar.title = ""
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = title
        // Handled here rather than in onOptionsItemSelected, which subclasses override with a
        // nullable or a non-null item.
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    /** Draws the layout under a transparent status bar. */
    fun setImmersiveBar() {
        if (Build.VERSION.SDK_INT >= 21) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    /** Keeps the navigation bar white. */
    fun setNavigationBar() {
        if (Build.VERSION.SDK_INT >= 21) window.navigationBarColor = Color.WHITE
    }

    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }
}
