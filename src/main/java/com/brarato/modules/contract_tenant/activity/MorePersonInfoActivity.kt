/*
 * Shows an editable form of a tenant's extra ID details, built from the FlatMateInfo passed in the
 * launching intent, and returns the edited object as the activity result. onCreate fills in the
 * constellation from the stored birthday, builds the form, then wires the save button. Each
 * element's valueChange writes straight back into the shared mate object, so mate already holds
 * the edits when saving starts. onSave validates, uploads any selected ID images inside a network
 * block, replaces or clears the image list, and only then returns mate and finishes.
 */
package com.brarato.modules.contract_tenant.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.brarato.R
import com.brarato.base.net.network
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.format
import com.brarato.ext.toDate
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.EditElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.model.TextElement
import com.brarato.form.rule.Rule
import com.brarato.modules.contract_tenant.bean.FlatMateInfo
import com.brarato.modules.contract_tenant.model.constellation
import com.brarato.modules.contract_tenant.model.constellationKey
import com.brarato.service.entity.litepal.CountryData
import com.brarato.service.entity.litepal.JobData
import com.brarato.service.image.ImageManager
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import faraday.utils.FaradayMedia
import faraday.utils.convertToServerImage
import org.litepal.LitePal

class MorePersonInfoActivity : BaseActivity() {

    override fun buildView(): Int = R.layout.activity_simple_form

    private val form: Form by lazy { Form(this, findViewById(R.id.recyclerView)) }

    private val isRenew by lazy { intent.getBooleanExtra("isRenew", false) }
    /**
     * Callers must put a FlatMateInfo under this key; a missing extra makes the non-null cast
     * throw on first access.
     */
    private val mate by lazy { intent.getSerializableExtra("FlatMateInfo") as FlatMateInfo }
    private val isIdPhotoRequired: Boolean by lazy { intent.getBooleanExtra("isIdPhotoRequired", false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("更多证件信息")
        // A null or unparsable birthday leaves the constellation null.
        mate.constellation = mate.birthday?.toDate("yyyy-MM-dd")?.constellationKey()
        createForm()

        findViewById<TextView>(R.id.saveBtn).setOnClickListener { onSave() }
    }

    /**
     * When the tenant's authBinding is 1 or this is a renewal, most fields become read-only; the
     * image selector is built without this check, and the constellation field is always disabled.
     */
    fun lock() = mate.authBinding == 1 || isRenew

    fun createForm() {
        val elements = ArrayList<Element<*>>()
        elements.add(DividerElement.gap())
        // Each stored server image name can expand to several media entries; a null image list
        // leaves the selector empty.
        val imgValue = mate.certifsImages?.flatMap {
            FaradayMedia.fromServer(it.name)
        }
        elements.add(ImageSelectorElement("img").setTitle("承租人证件").setValue(imgValue)
                .setDecoration(false)
                .also {
                    // The required marker and rule are only added when the caller asked for an ID
                    // photo, so validation in onSave only blocks on missing images in that case.
                    if (isIdPhotoRequired){
                        it.setRequiredTitle(true)
                        it.addRule(Rule.required("请上传证件照"))
                    }
                }
        )

        elements.add(DividerElement.gap())

        // Options 1 and 0 are shown as male and female; clearing the choice stores 1.
        elements.add(PickerElement.createInstance("gender").setOptions(listOf(1, 0))
                .setOptionToString { if (it == 1) "男" else "女" }.valueChange { element ->
                    mate.gender = element.value ?: 1
                }.setValue(mate.gender).disable(lock()).setTitle("性别"))

        elements.add(
                PickerElement.createInstance("country").setOptions(CountryData.findAllSort())
                        .setOptionToString { it.name }
                        .valueChange { element ->
                            mate.country = element.value?.key ?: 1
                        }.setValue(CountryData.findByKey(mate.country)
                                ?: LitePal.findFirst(CountryData::class.java))
                        .setTitle("国籍").disable(lock()))

        // Changing the date stores the formatted birthday, then recomputes both the constellation
        // key on mate and the text shown in the constellation element, found by its tag.
        elements.add(DatePickerElement.createInstance("date").valueChange { element ->
            mate.birthday = element.value?.format()
            val date = mate.birthday?.toDate()
            val constellationStr = date?.constellation()
            mate.constellation = date?.constellationKey()
            (form.getElementByTag("constellation") as? TextElement)?.setValue(constellationStr)

        }.setValue(mate.birthday?.toDate()).setTitle("出生年月").disable(lock()))
        elements.add(TextElement.createInstance("constellation").setTitle("星座")
                .setValue(mate.birthday?.toDate()?.constellation()).disable(true).setDecoration(false))
        elements.add(DividerElement.gap())
        elements.add(PickerElement.createInstance("job").setOptions(JobData.findAllSort())
                .setOptionToString { it.name }.setValue(JobData.findByKey(mate.occupation))
                .valueChange { element -> mate.occupation = element.value?.key ?: 0 }
                .disable(lock()).setTitle("职业类型"))
        elements.add(EditElement.eText("company").setHint("请输入").setTitle("工作单位")
                .setValue(mate.company).disable(lock()).valueChange { e -> mate.company = e.value })
        elements.add(EditElement.eText("hobby").setHint("请输入").setTitle("兴趣爱好")
                .setValue(mate.hobby).disable(lock()).valueChange { e -> mate.hobby = e.value })
        elements.add(
                EditElement.eText("idNumAddress").setHint("请输入").setTitle("户籍地址")
                        .setValue(mate.idNumAddress).disable(lock()).valueChange { e -> mate.idNumAddress = e.value }
        )
        elements.add(
                TextAreaElement.createInstance("email").setHint("例如：其他联系方式或备注等")
                        .setValue(mate.email).valueChange { e -> mate.email = e.value }.disable(lock())
                        .setTitle("其他信息")
        )

        form.replaceElements(elements)
    }

    fun onSave() {
        form.forEach { it.clearFocus() }
        // An invalid form, such as a missing required photo, stops the save before any upload.
        if (form.extIsNotValid()) return
        val imgValue = form.getElementByTag("img") as? ImageSelectorElement
        val imgs = imgValue?.value
        network {
            // A non-empty selection is uploaded under "certifs_photo" and the returned maps
            // replace the whole image list; otherwise the existing list is emptied in place, and a
            // null list stays null.
            if (imgs != null && imgs.isNotEmpty()) {
                mate.certifsImages = ImageManager.uploadAsync("certifs_photo", imgs)
                        .map { (it as Map<String, Any>).convertToServerImage() }.toMutableList()
            } else {
                mate.certifsImages?.clear()
            }
            // The result is only set after the upload finishes inside the network block.
            onUploadFinish()
        }
    }

    private fun onUploadFinish() {
        val intent = Intent()
        // The edited object goes back under the same key it arrived with.
        intent.putExtra("FlatMateInfo", mate)
        setResult(Activity.RESULT_OK, intent)
        showMsg("保存成功")
        finish()
    }
}
