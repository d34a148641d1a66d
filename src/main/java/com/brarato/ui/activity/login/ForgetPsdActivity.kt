/*
 * Starts password recovery from a phone number. The next button checks the field: it shows an
 * error if the field is empty or the number fails PhoneJudgeUtils. Otherwise it opens a
 * picture-code dialog, whose callback launches LoginCheckActivity with an action extra of 1 and
 * the cleaned number.
 */
package com.brarato.ui.activity.login

import android.os.Bundle
import android.text.TextUtils
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.PhoneJudgeUtils
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.base.utils.ext.showError
import com.brarato.ui.widget.PicCodeDialog
import com.brarato.utils.EditHelper
import kotlinx.android.synthetic.main.activity_forget_psd.*
import org.jetbrains.anko.startActivity

class ForgetPsdActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setImmersiveBar()
        setNavigationBar()
        phoneTxt.setCursorThemeColor()
        EditHelper().run {
            watchEditText(phoneTxt)
        }

        backBtn.setOnClickListener {
            onBackPressed()
        }

        nextBtn.setOnClickListener {
            onNextClick()
        }
    }

    override fun buildView() = R.layout.activity_forget_psd

    private fun onNextClick() {
        if (TextUtils.isEmpty(phoneTxt.text))
            showError("请输入手机号")
        else {
            // Spaces are stripped before validation, so an entry like "138 0013 8000" is checked
            // and passed on as "13800138000".
            val phoneNum = phoneTxt.text.toString().replace(" ", "")
            if (PhoneJudgeUtils.isPhoneNum(phoneNum))
                showPicDialog(phoneNum)
            else
                showError("无效的手机号")
        }
    }

    private fun showPicDialog(phoneNum: String) {
        // The launch is handed to toFindPsd as its callback rather than run here, and the "action"
        // of 1 sets it apart from LoginActivity's launch, which passes only the phone number.
        PicCodeDialog(this, phoneNum).toFindPsd {
            startActivity<LoginCheckActivity>("action" to 1, "phoneNum" to phoneNum)
        }
    }
}
