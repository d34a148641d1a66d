/*
 * Shows a modal warning with a message and two buttons: the positive button runs the supplied
 * callback and then closes the dialog, while the negative button only closes it. Views are looked
 * up in onCreate, after setContentView has inflated the layout.
 */
package unnamed

import android.content.res.ColorStateList
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.ext.setTintColor

class WarningDialog(
    val activity: FragmentActivity,
    private val msg: String,
    private val onPositive: () -> Unit
) : BaseDialog(activity) {

    companion object {

        fun show(context: FragmentActivity, msg: String, onPositive: () -> Unit) {
            // Builds and shows the dialog in one call, so callers keep no reference to it.
            WarningDialog(context, msg, onPositive).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_warning)
        findViewById<TextView>(R.id.msgTxt).text = msg
        with(findViewById<TextView>(R.id.msgTxt)) { setLineSpacing(0f, 1f) }
        with(findViewById<ImageView>(R.id.img_warn)) { setTintColor() }
        // A single-color state list gives the button the theme's primary color in every state.
        findViewById<TextView>(R.id.positiveBtn).setTextColor(ColorStateList.valueOf(ThemeCache.primary))
        findViewById<TextView>(R.id.positiveBtn).setOnClickListener {
            // The callback runs before dismiss, so it executes while the dialog is still showing.
            onPositive()
            dismiss()
        }
        findViewById<TextView>(R.id.negativeBtn).setOnClickListener { dismiss() }
    }
}
