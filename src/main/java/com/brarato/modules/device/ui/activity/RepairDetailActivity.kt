/*
 * Shows one repair work order and lets permitted users edit its follow-up person, planned visit
 * time, urgency and status. onCreate asks the presenter for the order by the id extra that
 * actionStart puts in the intent. updateInfo receives the order, sets the lock flag from its
 * status, builds the form, fills each element found by tag, and asks for the action records. Only
 * after that does it clear isFirstTime, so picker changes made later go to the presenter. The note
 * box sends its text to addRecorder on the IME done action, and updateRecorders clears the box and
 * replaces the record list.
 */
package com.brarato.modules.device.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brarato.R
import com.brarato.base.ui.BaseMvpActivity
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.base.utils.ext.showError
import com.brarato.common.UserManager
import com.brarato.ext.create
import com.brarato.ext.getInt
import com.brarato.ext.hasPermission
import com.brarato.ext.setVisible
import com.brarato.ext.toDate
import com.brarato.form.helper.Form
import com.brarato.form.model.DateAndTimePickerElement
import com.brarato.form.model.PickerElement
import com.brarato.form.model.RecyclerViewElement
import com.brarato.form.model.TextElement
import com.brarato.modules.device.service.entity.ManagerInfoResponse
import com.brarato.modules.device.service.entity.ManagerRecorder
import com.brarato.modules.device.service.present.WorkOrderDetailPresenter
import com.brarato.modules.device.service.present.view.WorkOrderDetailView
import com.brarato.modules.device.ui.adapter.ManagerRecorderAdapter
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement

import faraday.utils.FaradayMedia

import java.util.Date

import org.jetbrains.anko.startActivity

class RepairDetailActivity :
    BaseMvpActivity<WorkOrderDetailView, WorkOrderDetailPresenter>(),
    WorkOrderDetailView {

    /**
     * True when the loaded status is 2 or 5. It is read while createForm builds the pickers, so
     * initData sets it before calling createForm.
     */
    var disable = false

    /**
     * Read from the intent on first use, with 0 when the extra is absent. The same id goes into
     * every presenter request made here.
     */
    private val id by lazy {
        intent.getInt(EXTRA_MANAGER_ID, 0)
    }

    /**
     * Built on first access by looking up recyclerView, so it must not be touched before the
     * activity's layout is in place.
     */
    private val form by lazy {
        val view = findViewById<RecyclerView>(R.id.recyclerView)
        Form(this, view)
    }

    val recorderAdapter by lazy {
        ManagerRecorderAdapter()
    }

    /**
     * Stays true while updateInfo loads server values into the pickers, so their valueChange
     * handlers ignore those writes.
     */
    private var isFirstTime = true

    override fun createPresenter() =
        WorkOrderDetailPresenter(1, this, this)

    override fun buildView() = R.layout.activity_work_order_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("报修详情")
        mPresenter.getInfo(id)

        // Users without REPAIR_J never see the note box. updateInfo may also hide it later when
        // the order is locked.
        if (!hasPermissionAction()) hideEditAddRecord()
    }

    private fun initData(data: ManagerInfoResponse) {
        // These are the two status codes that the status picker labels the same.
        disable = data.status == 2 || data.status == 5
        createForm(form)
    }

    private fun hasPermissionTrackUser(): Boolean {
        return hasPermission("REPAIR_A")
    }

    private fun hasPermissionAction(): Boolean {
        return hasPermission("REPAIR_J")
    }

    /**
     * The order of add calls sets the row order on screen. The tags passed to createInstance are
     * what getElementByTag finds later.
     */
    private fun createForm(target: Form) = target.create {
        add(
            TextElement.createInstance(ELEMENT_CREATE_TIME)
                .setTitle("申请时间")
                .disable(true)
        )
        add(
            TextElement.createInstance(ELEMENT_TIME)
                .setTitle("期望上门时间").disable(true).setDecoration(false)
        )
        add(DividerElement.gap())
        add(
            PickerElement.createInstance(ELEMENT_TRACK_USER)
                .setOptions(UserManager.getEmployees())
                .setOptionToString {
                    it?.employeeName ?: ""
                }.setNoValueDisplayText("请选择").setTitle("跟进人")
                .valueChange {
                    // While updateInfo is still filling the form, this returns early so the
                    // loaded value is not sent back to the server as an edit, nor refused for
                    // want of a permission. The same guard is used in the other pickers.
                    if (isFirstTime) return@valueChange
                    if (hasPermissionTrackUser()) {
                        // A pick with no employee id is dropped without a request.
                        val employeeId = it.value?.employeeId ?: return@valueChange
                        mPresenter.changeTrackUser(id, employeeId)
                    } else {
                        showError(R.string.no_permission_a)
                    }
                }.disable(disable)
        )
        add(
            DateAndTimePickerElement.newInstance(ELEMENT_VISIT_TIME).setMinDate(Date()).setTitle("预计上门时间")
                .setNoValueDisplayText("请选择").valueChange {
                    if (isFirstTime) return@valueChange
                    if (hasPermissionAction()) {
                        mPresenter.changeVisitTime(id, it.value!!)
                    } else {
                        showError(R.string.no_permission_j)
                    }
                }.disable(disable)
        )
        add(
            PickerElement.createInstance(ELEMENT_STATE)
                .setOptions(listOf(1, 5, 10))
                .setOptionToString {
                    when (it) {
                        1 -> "紧急"
                        5 -> "一般"
                        else -> "不紧急"
                    }
                }.setTitle("紧急程度").valueChange {
                    if (isFirstTime) return@valueChange
                    if (hasPermissionAction()) {
                        val state = it.value ?: return@valueChange
                        mPresenter.changeState(id, state)
                    } else {
                        showError(R.string.no_permission_j)
                    }
                }
                .disable(disable)
        )

        // 5 is not offered as an option, but the label lambda still names it, so an order loaded
        // with status 5 shows a label instead of the fallback.
        add(
            PickerElement.createInstance(ELEMENT_STATUS)
                .setOptions(listOf(1, 4, 6, 2))
                .setOptionToString {
                    when (it) {
                        1 -> "新创建"
                        4 -> "跟进中"
                        6 -> "已暂停"
                        2 -> "关闭"
                        5 -> "关闭"
                        else -> "未知"
                    }
                }.setTitle("任务状态").setNoValueDisplayText("请选择").valueChange {
                    if (isFirstTime) return@valueChange
                    if (hasPermissionAction()) {
                        val status = it.value ?: return@valueChange
                        mPresenter.changeStatus(id, status)
                    } else {
                        showError(R.string.no_permission_j)
                    }
                }.disable(disable).setDecoration(false)
        )
        add(DividerElement.gap())
        // Built with a null tag, so it is never looked up. Its rows change only through
        // recorderAdapter.
        add(RecyclerViewElement.createInstance(null).setAdapter(recorderAdapter))
        add(ImageSelectorElement(ELEMENT_IMAGE).setTitle("图片").disable(true).hidden(false))
        add(DividerElement.bottom())
    }

    override fun updateInfo(data: ManagerInfoResponse) {
        initData(data)

        // A locked order cannot take new notes, so the box is hidden whatever the user's
        // permission.
        if (disable)
            hideEditAddRecord()
        findViewById<EditText>(R.id.edit_add_recorder).setCursorThemeColor()
        // 6 is EditorInfo.IME_ACTION_DONE, the action the listener checks for. Without it, the
        // keyboard's action key would not send the note.
        findViewById<EditText>(R.id.edit_add_recorder).imeOptions = 6
        findViewById<EditText>(R.id.edit_add_recorder).setOnEditorActionListener(listener)
        findViewById<TextView>(R.id.tx_house).text = "${data.addressFull}"
        findViewById<TextView>(R.id.mProjectTv).text =
            "${data.repairAreaName} > ${data.repairTypeName} > ${data.repairItemName}"
        // Runs only when a visit time exists. The string must match the pattern, since the parsed
        // result is force-unwrapped.
        data.visitTime?.let {
            updateVisitTime(it.toDate("yyyy-MM-dd HH:mm:ss")!!)
        }

        updateTime(data)

        updateAssign(data.trackUserId)

        updateStatus(data.status)
        updateCreateTime(data.createTimeStr)

        // Results come back through updateRecorders.
        mPresenter.getActionRecorder(id)
        updateState(data.repairState)

        // Each server entry becomes the first media item built from it. A null list leaves the
        // element as built, and an empty one hides it.
        data.imageList
            ?.map {
                FaradayMedia.fromServer(it).first()
            }?.let { list ->
                (form.getElementByTag(ELEMENT_IMAGE) as? ImageSelectorElement)?.apply {
                    if (list.isNotEmpty()) {
                        value = list
                    } else {
                        hidden(true).evaluateHidden()
                    }
                }
            }

        // From here on, picker changes are user edits and go to the presenter.
        isFirstTime = false
    }

    private fun updateCreateTime(createTimeStr: String?) {
        (form.getElementByTag(ELEMENT_CREATE_TIME) as? TextElement)?.value = createTimeStr ?: "暂无数据"
    }

    override fun updateAssign(assign: Int) {
        // If no known employee has this id, the picker keeps whatever value it already had.
        if (UserManager.getEmployees().find { it.employeeId == assign } != null)
            (form.getElementByTag(ELEMENT_TRACK_USER) as? PickerElement<Any>)?.value =
                UserManager.getEmployees().find { it.employeeId == assign }
    }

    /**
     * Both parts empty gives the no-data text. Otherwise the parts join with two spaces and a
     * missing part becomes empty, so a date with no time ends in two spaces.
     */
    fun updateTime(info: ManagerInfoResponse) {
        (form.getElementByTag(ELEMENT_TIME) as? TextElement)?.value =
            if (info.orderDate.isNullOrEmpty() && info.orderTime.isNullOrEmpty()) {
                "暂无数据"
            } else (info.orderDate ?: "") + "  " + (info.orderTime ?: "")
    }

    override fun updateVisitTime(date: Date) {
        (form.getElementByTag(ELEMENT_VISIT_TIME) as? DateAndTimePickerElement)?.value = date
    }

    override fun updateState(state: Int) {
        (form.getElementByTag(ELEMENT_STATE) as? PickerElement<Any>)?.value = state
    }

    override fun updateStatus(status: Int) {
        val statusElement = form.getElementByTag(ELEMENT_STATUS) as? PickerElement<Any>
        statusElement?.value = status
        // A closed order locks all four editable pickers. This only ever disables them, so a later
        // non-closed status leaves them locked.
        if (status == 2 || status == 5) {
            (form.getElementByTag(ELEMENT_TRACK_USER) as? PickerElement)?.disable(true)
            (form.getElementByTag(ELEMENT_VISIT_TIME) as? DateAndTimePickerElement)?.disable(true)
            (form.getElementByTag(ELEMENT_STATE) as? PickerElement)?.disable(true)

            statusElement?.disable(true)
        }
    }

    override fun updateRecorders(recorders: MutableList<ManagerRecorder>) {
        // The box is cleared whenever the list is replaced, which also drops a note the user has
        // typed but not sent.
        findViewById<EditText>(R.id.edit_add_recorder).setText("")
        recorderAdapter.setNewData(recorders)
    }

    /**
     * This property is created with the activity, before updateInfo can attach it to the note box.
     */
    private val listener = TextView.OnEditorActionListener { v, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // The keyboard is hidden before sending, and true marks the action as handled.
            val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
            // The text is sent as it is, and an empty box still makes an addRecorder call.
            val text = findViewById<EditText>(R.id.edit_add_recorder).text.toString()
            mPresenter.addRecorder(id, text)
            return@OnEditorActionListener true
        }
        return@OnEditorActionListener false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the form release what it holds once the activity's own teardown has run.
        form.onDestroy()
    }

    private fun hideEditAddRecord() {
        findViewById<EditText>(R.id.edit_add_recorder).setVisible(false)
    }

    companion object {
        /**
         * The same key is written by actionStart and read by id.
         */
        private const val EXTRA_MANAGER_ID = "id"

        const val ELEMENT_STATE = "state"
        const val ELEMENT_CREATE_TIME = "create_time"
        const val ELEMENT_TIME = "time"
        const val ELEMENT_VISIT_TIME = "visitTime"
        const val ELEMENT_IMAGE = "image"

        const val ELEMENT_TRACK_USER = "trackUserId"
        const val ELEMENT_STATUS = "status"

        fun actionStart(context: Context, id: Int) {
            context.startActivity<RepairDetailActivity>(EXTRA_MANAGER_ID to id)
        }
    }


}
