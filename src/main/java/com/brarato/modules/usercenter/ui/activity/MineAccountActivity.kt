/*
 * Edits the user's account profile in an MVP setup where the activity is the MineAccountView for a
 * MineAccountPresenter. onCreate asks the presenter for user info. The form is built in
 * createForm, the view callback that receives a UserInfoZipResponse. The "保存" menu item hands the
 * same Form back to the presenter for submission. Each element's tag, such as "firstName" or
 * "country", names the field it stands for. Element order sets the on-screen order.
 */
package com.brarato.modules.usercenter.ui.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.brarato.R
import com.brarato.base.ui.BaseMvpActivity
import com.brarato.form.helper.Form
import com.brarato.form.model.EditElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.rule.Rule
import com.brarato.modules.usercenter.service.presenter.MineAccountPresenter
import com.brarato.modules.usercenter.service.presenter.view.MineAccountView
import com.brarato.service.entity.litepal.CountryData
import com.brarato.service.entity.response.UserInfoResponse
import com.brarato.service.entity.response.UserInfoZipResponse
import com.brarato.ui.form.AvatarElement
import com.brarato.ui.form.DividerElement
import faraday.utils.FaradayMedia

class MineAccountActivity : BaseMvpActivity<MineAccountView, MineAccountPresenter>(), MineAccountView {
    override fun createPresenter(): MineAccountPresenter {
        return MineAccountPresenter(this, this, this)
    }

    /**
     * Lazy, so the recyclerView is first looked up when createForm or a save runs, after the
     * form_layout view is set.
     */
    private val form: Form by lazy {
        Form(context, findViewById(R.id.recyclerView))
    }

    override fun buildView(): Int {
        return R.layout.form_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(getString(R.string.title_account))
        getUserInfo()
    }

    private fun getUserInfo() {
        mPresenter.getUserInfo()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_item, menu)
        val menuItem = menu.getItem(0)
        // The menu resource has one item and its title is overwritten here, so index 0 is that
        // item.
        menuItem.title = "保存"
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.itemSingle -> {
                submitAccountInfo()
            }
        }
        // Returns true for every item, not only itemSingle, so the base class never receives the
        // selection.
        return true
    }

    private fun submitAccountInfo() {
        // The presenter reads the current element values from the Form. A save before createForm
        // has run passes an empty form.
        mPresenter.submitAccountInfo(form)
    }

    override fun createForm(userInfoZipResponse: UserInfoZipResponse) {
        // Only the userInfoResponse part of the zipped response feeds the fields below.
        val userInfoResponse: UserInfoResponse = userInfoZipResponse.userInfoResponse

        val elements = arrayListOf<Element<*>>()

        elements.add(
                DividerElement.gap()
                        .setDecoration(false)
        )

        elements.add(
                AvatarElement("photo")
                        .setValue(FaradayMedia.fromServer(userInfoResponse.photoFull).firstOrNull())
                        .setTitle("头像")
                        .setDecoration(false)
        )

        elements.add(
                DividerElement.gap()
                        .setDecoration(false)
        )

        elements.add(
                EditElement.eText("firstName")
                        .setHint("真实姓名")
                        .setValue(userInfoResponse.firstName)
                        .setTitle("姓名")
        )

        elements.add(
                EditElement.eText("userName")
                        .setHint("必填")
                        .setValue(userInfoResponse.userName)
                        .setTitle("昵称")
        )

        elements.add(
                PickerElement.createInstance("gender")
                        .setOptions(listOf(0, 1))
                        .setOptionToString {
                            // Only 0 maps to "男" and every other value maps to "女". For example,
                            // gender 1 shows "女".
                            when (it) {
                                0 -> "男"
                                else -> "女"
                            }
                        }
                        .setValue(userInfoResponse.gender)
                        .setTitle("性别")
        )

        elements.add(
                PickerElement.createInstance("country")
                        .setOptions(CountryData.findAllSort())
                        .setOptionToString {
                            it.name
                        }
                        .setValue(CountryData.findByKey(userInfoResponse.country))
                        .setValueToServer {
                            // Only the country's key is sent, under the element's tag, for example
                            // {tag: key}. If no country is picked, the key is null.
                            hashMapOf<String, Any?>(it.tag to it.value?.key)
                        }
                        .setTitle("国家")
        )

        elements.add(
                EditElement.eText("idCard")
                        .setHint("选填")
                        .setValue(if (userInfoResponse.idCard.isNullOrEmpty()) null else userInfoResponse.idCard)
                        .setTitle("证件")
                        .addRule(Rule.idIdentityCard(true))
                        .setDecoration(false)
        )
        // The whole element list replaces whatever the form held, so a repeated getUserInfo
        // callback redraws the form rather than duplicating rows.
        form.replaceElements(elements)
    }

}
