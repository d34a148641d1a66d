/*
 * Shows the "about us" screen as a list of form rows: a version row plus rows that open the market
 * page, the service terms, the privacy policy and the update check. Rows are built once in
 * initForm and handed to a lazily created Form that drives the RecyclerView. The Form is released
 * in onDestroy.
 */
package com.brarato.modules.usercenter.ui.activity

import android.os.Bundle
import android.widget.TextView
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.aboutService
import com.brarato.ext.checkPrivacy
import com.brarato.ext.market
import com.brarato.ext.setVisible
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.ui.form.ItemCheckElement
import com.brarato.ui.form.ItemVersionElement
import com.brarato.utils.VersionChecker

/**

 * Description: 关于我们

 */
class MineAboutActivity : BaseActivity() {

    override fun buildView(): Int {
        return R.layout.activity_mine_about
    }

    /**
     * Built on first access, which is inside initForm after super.onCreate, so the recyclerView
     * from the layout given by buildView must be present by then.
     */
    private val form: Form by lazy {
        Form(context, findViewById(R.id.recyclerView))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(getString(R.string.title_about_us))
        findViewById<TextView>(R.id.tv_copyright).setVisible("Hangzhu" == "Brarato")
        initForm()
    }

    private fun initForm() {
        // Rows appear in the order they are added here.
        val elements = mutableListOf<Element<*>>()
        elements.add(
                ItemVersionElement.createInstance()
                        .setValue("版本 v 8.0.4 (Build 8338)")
                        .setDecoration(false)
        )

        elements.add(
                ItemCheckElement.createInstance()
                        .setTitle("去评分")
                        .onClick {
                            market()
                        }
        )

        elements.add(
                ItemCheckElement.createInstance()
                        .setTitle("服务条款")
                        .onClick {
                            // The app name is passed so the terms page can be labelled for this
                            // app.
                            aboutService(getString(R.string.app_name))
                        }
        )

        elements.add(
                ItemCheckElement.createInstance()
                        .setTitle("隐私策略")
                        .onClick {
                            checkPrivacy(getString(R.string.app_name))
                        }
        )

        elements.add(
                ItemCheckElement.createInstance()
                        .setTitle("版本升级")
                        .setDecoration(false)
                        .onClick {
                            // Passing true runs the update check from a user tap on this row.
                            VersionChecker(this).checkUpdate(true)
                        }
        )

        // replaceElements swaps in the full list at once, so calling initForm again would rebuild
        // the rows rather than append to them.
        form.replaceElements(elements)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The Form is released after the superclass teardown. initForm always touches form in
        // onCreate, so this does not create a new one here.
        form.onDestroy()
    }
}
