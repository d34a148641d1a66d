/*
 * Lets the user view and edit apartment details through an MVP presenter. onCreate asks the
 * presenter for company info. The presenter answers through the MineAptView callback createForm,
 * which builds the form from a CompanyInfoResponse. The Save menu item passes the whole form back
 * to the presenter through submitAptInfo. City choices come from the CityData table stored locally
 * through LitePal.
 */
package com.brarato.modules.usercenter.ui.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.ui.BaseMvpActivity
import com.brarato.form.helper.Form
import com.brarato.form.model.EditElement
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.modules.usercenter.service.presenter.MineAptPresenter
import com.brarato.modules.usercenter.service.presenter.view.MineAptView
import com.brarato.service.entity.litepal.CityData
import com.brarato.service.entity.response.CompanyInfoResponse
import com.brarato.ui.form.DividerElement
import org.litepal.LitePal

class MineAptActivity : BaseMvpActivity<MineAptView, MineAptPresenter>(), MineAptView {

    override fun createPresenter(): MineAptPresenter =
            MineAptPresenter(this, this, this)

    /**
     * Created on first use; the lookup needs form_layout from buildView to be in place.
     */
    private val form: Form by lazy {
        Form(context, findViewById<RecyclerView>(R.id.recyclerView))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = getString(R.string.title_apt)
        setToolbar(title)
        getCompanyInfo()
    }

    override fun buildView(): Int = R.layout.form_layout


    // <editor-fold defaultstate="collapsed" desc=" Menu ">

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_item, menu)
        // The shared single-item menu is reused, and its only item is retitled as the save action.
        val item = menu.getItem(0)
        item.title = "保存"
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only itemSingle triggers a save, yet true is returned for every item.
        if (item.itemId == R.id.itemSingle) {
            submitAptInfo()
        }
        return true
    }


    private fun getCompanyInfo() {
        mPresenter.getCompanyInfo()
    }

    private fun submitAptInfo() {
        // Passes the form itself, so the presenter reads the current element values rather than a
        // copy made here.
        mPresenter.submitAptInfo(form)
    }

    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc=" Form ">

    override fun createForm(companyInfoResponse: CompanyInfoResponse) {

        val gapdivider1 = DividerElement.gap().setDecoration(false)

        // 公寓品牌
        val aptBrand = EditElement.eText("flatName")
                .setHint("必填")
                .setValue(companyInfoResponse.flatName)
                .setTitle("公寓品牌")

        // Every stored city row is read. The picker's options are the city ids, not their names.
        val cityDatas = LitePal.findAll(CityData::class.java)

        val options = cityDatas.map { it.cityId }

        // For display, each id is looked up again by cityId. An id with no matching row shows as
        // an empty string.
        val city = PickerElement.createInstance("cityId").setOptions(options).setOptionToString {
            LitePal.where("cityId = ?", it.toString()).findFirst(CityData::class.java)?.chName ?: ""
        }.setValue(companyInfoResponse.cityId.toString()).setTitle("所在城市").setDecoration(false)

        val gapdivider2 = DividerElement.gap().setDecoration(false)

        // 公寓简介
        val aptDesc = TextAreaElement.createInstance("flatDesc")
                .setHint("选填")
                .setValue(companyInfoResponse.flatDesc)
                .setTitle("公寓简介")
                .setDecoration(false)


        // The elements, in order, are gap, brand, city, gap and description. Calling this again
        // replaces any earlier set.
        form.replaceElements(arrayListOf(gapdivider1, aptBrand, city, gapdivider2, aptDesc))


    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the form's resources after the activity's own teardown.
        form.onDestroy()
    }
    // </editor-fold>


}
