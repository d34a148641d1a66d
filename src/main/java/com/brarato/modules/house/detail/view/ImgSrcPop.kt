/*
 * A bottom dialog that offers the album, the camera or cancel. show stores the callback and opens
 * the dialog. onCreate wires the buttons so that a choice first dismisses the dialog and then
 * passes 0 or 1 to the stored callback.
 */
package com.brarato.modules.house.detail.view

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.brarato.R
import com.brarato.base.widget.dialog.BaseDialog

/**
 * Asks where new images come from; [show]'s callback gets the source as MediaUtil.getImage takes
 * it: 0 the album, 1 the camera.
 */
class ImgSrcPop(activity: Activity) : BaseDialog(activity) {
    /**
     * Does nothing by default, so a tap before show(onPick) has set a callback is ignored.
     */
    private var onPick: (Int) -> Unit = {}

    fun show(onPick: (src: Int) -> Unit) {
        this.onPick = onPick
        show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pop_img_src)
        window?.setGravity(Gravity.BOTTOM)
        // This runs after setContentView and stretches the window to the full screen width along
        // the bottom edge.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<TextView>(R.id.albumBtn).setOnClickListener { pick(0) }
        findViewById<TextView>(R.id.cameraBtn).setOnClickListener { pick(1) }
        findViewById<TextView>(R.id.cancelBtn).setOnClickListener { dismiss() }
    }

    private fun pick(src: Int) {
        dismiss()
        onPick(src)
    }
}
