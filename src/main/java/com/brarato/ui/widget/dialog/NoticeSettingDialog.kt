/*
 * Asks the user to open the system notification settings for this app, in a dialog of fixed width
 * that a tap outside does not close. Both buttons go through onClick. The positive button calls
 * gotoNoticeSetting, which starts a settings intent and, if that throws, opens the app details
 * screen instead. The negative button only dismisses.
 */
package com.brarato.ui.widget.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.utils.ext.getDp

class NoticeSettingDialog(context: Context) : AlertDialog(context), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_notice_setting)
        setCanceledOnTouchOutside(false)
        // Clears the default window background and fixes the width at 290 dp, which getDp converts
        // to pixels before it is stored in the window attributes.
        window?.let {
            it.setBackgroundDrawableResource(android.R.color.transparent)
            val attributes = it.attributes
            attributes.width = getDp(290)
            it.attributes = attributes
        }
        (findViewById<TextView>(R.id.tv_positive))?.apply {
            background = ResourceUtil.createShapeDrawable(
                angle = 4f,
                solid = ThemeCache.primary
            )
            setOnClickListener(this@NoticeSettingDialog)
        }
        (findViewById<TextView>(R.id.tv_negative))?.setOnClickListener(this@NoticeSettingDialog)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_positive -> gotoNoticeSetting()
            R.id.tv_negative -> dismiss()
        }
    }


    private fun gotoNoticeSetting() {
        try {
            val localIntent = Intent()
            localIntent.apply {
                // The two models listed here go straight to the app details screen. Other devices
                // get the notification settings action, with the package and uid under the
                // Settings extras and also under the "app_package" and "app_uid" keys.
                if ((Build.MODEL == "MI 6" || Build.MODEL == "MI 6X")) { //小米6打开应用信息界面
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    data = Uri.fromParts("package", context.packageName, null)
                } else {
                    action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                    putExtra(Settings.EXTRA_CHANNEL_ID, context.applicationInfo.uid)
                    putExtra("app_package", context.packageName)
                    putExtra("app_uid", context.applicationInfo.uid)
                }
            }
            context.startActivity(localIntent)
            // dismiss() runs only after startActivity returns, so a launch that throws leaves the
            // dialog to the catch block.
            dismiss()
        } catch (e: Exception) {
            // If no activity can handle the intent, startActivity throws
            // ActivityNotFoundException, and control lands here.
            e.printStackTrace()
            //出现异常则跳转到应用设置界面
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", context.packageName, null)
            context.startActivity(intent)
            dismiss()
        }
    }


}
