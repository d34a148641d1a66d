/*
 * Shows a feedback screen with a single text field. The field uses the theme's cursor color, and
 * the keyboard is closed when the user taps the surrounding layout or presses Back. The Submit
 * menu item shows a thank-you message through showMsg.
 */
package com.brarato.modules.usercenter.ui.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.LinearLayout
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.KeyBoardUtils
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.base.utils.ext.showMsg

class MineFeedBackActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = getString(R.string.title_feed_back)
        setToolbar(title)

        initView()

    }

    override fun buildView(): Int = R.layout.activity_feed_back

    private fun initView() {
        // Styles the cursor of the content field to match the app theme.
        setCursorThemeColor(findViewById<EditText>(R.id.mContentEt))
        // A tap on the enclosing layout outside the field hides the keyboard for mContentEt.
        findViewById<LinearLayout>(R.id.mWhole).setOnClickListener {
            KeyBoardUtils.closeKeyboard(this, findViewById<EditText>(R.id.mContentEt))
        }
    }

    override fun onBackPressed() {
        // Closes the keyboard before super.onBackPressed finishes the activity, while the field is
        // still attached.
        KeyBoardUtils.closeKeyboard(this, findViewById<EditText>(R.id.mContentEt))
        super.onBackPressed()
    }


    // <editor-fold defaultstate="collapsed" desc="Menu">
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_item, menu)
        val item = menu.getItem(0)
        // Retitles the shared single-item menu as the submit action.
        item.title = "提交"
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.itemSingle) {
            submit()
        }
        return true
    }

    // </editor-fold>

    private fun submit() {

        // The thank-you message is shown every time Submit is tapped.
        showMsg("感谢您百忙之中提出您的建议!")
    }

}
