/*
 * Adds or edits one occupant held as a FmSign, passed in under the "mate" extra, and hands the
 * edited copy back to the calling screen. onCreate reads the extras and builds a form. Each form
 * element writes its changes straight into `mate`, so the object is always current when saved.
 * Saving validates the form and returns RESULT_OK with the object. Deleting returns RESULT_OK with
 * no data, so callers tell the two apart by whether the result intent is null. When authBinding is
 * 1, most fields are built disabled.
 */
package com.brarato.modules.contract_tenant.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.create
import com.brarato.ext.onClick
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.EditElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.rule.Rule
import com.brarato.modules.contract_tenant.bean.FmSign
import com.brarato.modules.contract_tenant.element.BirthdayElement
import com.brarato.modules.contract_tenant.element.IdTypeElement
import com.brarato.modules.contract_tenant.element.PhoneElement
import com.brarato.modules.contract_tenant.model.CertificateManager
import com.brarato.service.entity.litepal.CountryData
import com.brarato.service.entity.litepal.JobData
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.InputElement
import com.brarato.ui.form.InputIdCardElement
import com.brarato.ui.form.TxtElement
import org.litepal.LitePal

class MatesEditActivity : BaseActivity() {
    /**
     * A missing extra counts as false, so the screen opens in edit mode and offers the delete
     * menu.
     */
    private val isAdd by lazy { intent.getBooleanExtra("isAdd", false) }

    /**
     * Lazy, so the RecyclerView lookup waits until createForm first touches the form.
     */
    private val form by lazy { Form(this, findViewById<RecyclerView>(R.id.recyclerView)) }

    /**
     * Starts empty but is replaced in onCreate, and every form element reads from it.
     */
    var mate = FmSign()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(if (isAdd) "添加入住人" else "编辑入住人")
        // The caller must supply "mate", because the cast fails on a missing extra. It is assigned
        // before createForm, since every element copies its initial value from it.
        mate = intent.getSerializableExtra("mate") as FmSign

        findViewById<TextView>(R.id.saveBtn).onClick {
            onSave()
        }
        createForm()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Only edit mode gets the delete action; a new occupant has nothing to delete.
        if (!isAdd) {
            menuInflater.inflate(R.menu.menu_delete, menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The selected item is not inspected, so any menu item opens this confirmation.
        TipDialog(this).show("确定删除该入住人？") {
            // A null result intent is the delete signal, unlike onSave, which attaches "mate".
            setResult(Activity.RESULT_OK, null)
            finish()
        }
        return true
    }


    fun createForm() {
        form.create {

            add(DividerElement.gap())
            add(PhoneElement().apply {
                value = mate.mobilePhone
                onValueChange {
                    setMainBtnEnable(mate.mateLab == 0)
                }
                onAuth {
                    // After the auth info is copied into `mate`, the whole form is rebuilt so
                    // every element re-reads the updated fields, including which ones authBinding
                    // disables.
                    mate.setAuthInfo(it)
                    createForm()
                }
                onReactivate {}
                decoration = true
                requiredTitle = false
                removeRule()
            })


            add(InputElement.text("name").apply {
                title = "姓名"
                value = mate.firstName
                showTip("为确保信息一致，须用租客自己注册信息，若证件信息不符，请联系TA登录租客端自助更改。")
                setHint("请输入")
                valueChange {
                    mate.firstName = it.value
                }
                requiredTitle = true
                disable(mate.authBinding == 1)
                addRule(Rule.required("请输入姓名"))
            })


            add(IdTypeElement().apply {
                // A null type falls back to 1, the same default that valueChange stores.
                value = mate.idNumType ?: 1
                disable(mate.authBinding == 1)
                valueChange {
                    // The id-number element is found by its "idNum" tag and reloaded. Soft input
                    // is enabled only for types other than 1, matching the flag passed when that
                    // element is built.
                    mate.idNumType = it.value ?: 1
                    (form?.getElementByTag("idNum") as? InputIdCardElement)?.apply {
                        enableShowSoftInput(mate.idNumType != 1)
                    }?.reload()

                }
            })

            /**
             * 证件号
             */
            add(InputIdCardElement(
                "idNum", mate.idNumType == 1).apply {
                title = "证件号"
                value = mate.idNum
                showTip("为确保信息一致，须用租客自己注册信息，若证件信息不符，请联系TA登录租客端自助更改。")
                setExcludeEnable(true)
                onValueChange {
                    // Parsing runs only when lab is 0, and parseIdNum also requires authBinding to
                    // be 0.
                    if (mate.lab == 0) parseIdNum(it.orEmpty())
                }
                disable(mate.authBinding == 1)
                decoration = false
            })


            add(TxtElement.lightTitle("其他资料"))

            add(PickerElement.createInstance<Int>("gender").apply {
                title = "性别"
                value = mate.gender
                // Option 1 is shown as male and 0 as female; a cleared value is stored as 1.
                options = listOf(1, 0)
                optionToString = { if (it == 1) "男" else "女" }
                valueChange {
                    mate.gender = it.value ?: 1
                }
                disable(mate.authBinding == 1)
            }
            )

            add(PickerElement.createInstance<CountryData>("country").apply {
                title = "国籍"
                // If the stored key matches no country, the first CountryData row is shown.
                value = CountryData.findByKey(mate.country) ?: LitePal.findFirst(CountryData::class.java)
                options = CountryData.findAllSort()
                optionToString = { it.name }
                valueChange {
                    // Clearing the picker stores key 1 rather than null.
                    mate.country = it.value?.key ?: 1
                }
                disable(mate.authBinding == 1)
            })



            /**
             * 出生日期
             */
            add(BirthdayElement().apply {
                value = mate.birthday
                disable(mate.authBinding == 1)
                decoration = false
                valueChange {
                    mate.birthday = it.value
                }
            })




            add(DividerElement.gap())

            add(PickerElement.createInstance<JobData>("job").apply {
                title = "职业类型"
                // Unlike country, an unknown occupation leaves the picker empty; clearing it
                // stores key 0.
                value = JobData.findByKey(mate.occupation)
                options = JobData.findAllSort()
                optionToString = { it.name }
                valueChange {
                    mate.occupation = it.value?.key ?: 0
                }
                disable(mate.authBinding == 1)
            })

            add(EditElement.eText("company").apply {
                title = "工作单位"
                hint = "请输入"
                value = mate.company
                disable(mate.authBinding == 1)
                valueChange {
                    mate.company = it.value
                }
            })

            add(EditElement.eText("hobby").apply {
                title = "兴趣爱好"

                hint = "请输入"

                value = mate.hobby
                disable(mate.authBinding == 1)
                valueChange {
                    mate.hobby = it.value
                }
            })

            add(EditElement.eText("idNumAddress").apply {
                hint = "请输入"
                title = "户籍地址"

                value = mate.idNumAddress
                disable(mate.authBinding == 1)
                valueChange {
                    mate.idNumAddress = it.value
                }
            })

            add(TextAreaElement.createInstance("email").apply {
                title = "其他信息"
                hint = "例如：其他联系方式或备注等"
                // An empty email is displayed as the placeholder text "无" instead of a blank
                // field.
                value = if (mate.email.isNullOrEmpty()) "无" else mate.email
                valueChange {
                    mate.email = it.value
                }
                disable(mate.authBinding == 1)
            })
            /**
             * 底部
             */
            add(DividerElement.bottom())

        }
    }


    /**
     * 解析证件号信息
     * @param num String
     */
    fun parseIdNum(num: String) {
        // Details derived from the number are not applied once the occupant is bound (authBinding
        // not 0).
        if (mate.authBinding != 0) return
        // The callback writes gender, birthday and constellation into `mate`. It then pushes
        // gender and birthday into their form elements so the screen matches. Constellation has no
        // element, so it is only stored.
        CertificateManager.parse(num) { gender, birthDay, constellation ->

            mate.gender = gender
            mate.birthday = birthDay
            mate.constellation = constellation

            (form.getElementByTag("gender") as? Element<Any?>)?.also {
                // The element is cast to Element<Any?> so an Int can be assigned without knowing
                // its declared type.
                it.value = gender
            }
            form.let { BirthdayElement.get(it) }?.value = birthDay

        }
    }

    /**
     * 保存按钮
     */
    fun onSave() {
        // Any failing rule, such as the required name, stops the save and keeps the screen open.
        if (form.extIsNotValid()) return
        val intent = Intent()
        // No copying from the form is needed here, because each valueChange handler has already
        // updated `mate`.
        intent.putExtra("mate", mate)
        setResult(Activity.RESULT_OK, intent)
        showMsg("保存成功")
        finish()
    }

    /**
     * This layout must contain the recyclerView and saveBtn ids looked up above.
     */
    override fun buildView() = R.layout.activity_simple_form
}
