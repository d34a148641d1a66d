/*
 * Shows one viewing-appointment record, fetched by the id passed in the intent, and sends the
 * user's edits to it back through the presenter. onCreate asks the presenter for the record, and
 * updateInfo builds the form and fills each element. It then requests the action records and, as
 * its last step, clears isFirstTime so that later picker changes reach the value-change handlers'
 * presenter calls. Each handler checks a permission code first. New records come from the text
 * field's done action, and the returned list reaches the adapter through updateRecorders. A status
 * of 2 or 5 makes the pickers read-only.
 */
package com.brarato.modules.device.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import com.brarato.R
import com.brarato.base.ui.BaseMvpActivity
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.base.utils.ext.showError
import com.brarato.common.UserManager
import com.brarato.ext.toDate
import com.brarato.ext.create
import com.brarato.ext.getInt
import com.brarato.ext.hasPermission
import com.brarato.ext.setVisible
import com.brarato.form.helper.Form
import com.brarato.form.model.DateAndTimePickerElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.RecyclerViewElement
import com.brarato.form.model.TextElement
import com.brarato.modules.device.service.entity.ManagerInfoResponse
import com.brarato.modules.device.service.entity.ManagerRecorder
import com.brarato.modules.device.service.present.WorkOrderDetailPresenter
import com.brarato.modules.device.service.present.view.WorkOrderDetailView
import com.brarato.modules.device.ui.adapter.ManagerRecorderAdapter
import com.brarato.service.entity.response.Employee
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement

import faraday.utils.FaradayMedia

import java.util.Date

import kotlinx.android.synthetic.main.activity_work_order_detail.*

import org.jetbrains.anko.startActivity

class ViewOrderDetailActivity : BaseMvpActivity<WorkOrderDetailView, WorkOrderDetailPresenter>(), WorkOrderDetailView {
    /**
     * Set in initData to true when status is 2 or 5; it is passed to every editable picker and
     * decides whether updateInfo hides the record input.
     */
    private var disable: Boolean = false

    companion object {
        const val ELEMENT_CREATE_TIME = "create_time"
        const val ELEMENT_TRACK_USER = "trackUserId"
        const val ELEMENT_VISIT_TIME = "visitTime"
        const val ELEMENT_STATE = "state"
        const val ELEMENT_STATUS = "status"
        const val ELEMENT_TIME = "time"
        const val ELEMENT_IMAGE = "image"
        /**
         * Puts the id under the key "id", the same key that EXTRA_MANAGER_ID reads back below.
         */
        fun actionStart(context: Context, id: Int) {
            context.startActivity<ViewOrderDetailActivity>("id" to id)
        }

        private const val EXTRA_MANAGER_ID = "id"
    }

    /**
     * Resolved on first access and defaults to 0 when the extra is absent; every presenter call
     * uses this value.
     */
    private val id by lazy { intent.getInt(EXTRA_MANAGER_ID, 0) }

    override fun createPresenter(): WorkOrderDetailPresenter {
        return WorkOrderDetailPresenter(2, this, this)
    }

    /**
     * Lazy, so the synthetic recyclerView lookup happens only when the form is first used.
     */
    private val form by lazy { Form(this, recyclerView) }
    private val recorderAdapter by lazy {
        ManagerRecorderAdapter()
    }
    /**
     * Stays true until updateInfo has finished filling the form, so value-change callbacks raised
     * while populating make no presenter calls.
     */
    private var isFirstTime: Boolean = true

    private fun initData(data: ManagerInfoResponse) {
        // For example, status 5 gives disable = true, so the four pickers below are created
        // disabled.
        disable = data.status == 2 || data.status == 5

        form.create {
            add(TextElement.createInstance(ELEMENT_CREATE_TIME).setTitle("申请时间").disable(true))
            add(TextElement.createInstance(ELEMENT_TIME).setTitle("期望带看时间").disable(true).setDecoration(false))
            add(DividerElement.gap())
            add(PickerElement.createInstance<Employee>(ELEMENT_TRACK_USER)
                    .setOptions(UserManager.getEmployees())
                    .setOptionToString { it.realname }
                    .setNoValueDisplayText("请选择")
                    .setTitle("跟进人")
                    .valueChange {
                        valueChangeTrackUser(it)
                    }
                    .disable(disable)
            )
            add(
                    DateAndTimePickerElement.newInstance(ELEMENT_VISIT_TIME)
                            .setMinDate(Date())
                            .setTitle("预计带看时间")
                            .setNoValueDisplayText("请选择")
                            .valueChange {
                                valueChangeVisitTime(it)
                            }.disable(disable)
            )
            // Urgency options 1, 5 and 10; only 1 and 10 have their own labels, so 5 takes the
            // else branch's label.
            add(PickerElement.createInstance<Int>(ELEMENT_STATE)
                    .setOptions(listOf(1, 5, 10))
                    .setOptionToString {
                        when (it) {
                            1 -> "一般"
                            10 -> "急"
                            else -> "非常急"
                        }
                    }
                    .setTitle("紧急程度")
                    .valueChange{
                        valueChangeState(it)
                    }
                    .disable(disable))
            // The status picker offers 1, 4, 6 and 2; any other value, such as 5, is labelled with
            // an empty string.
            add(PickerElement.createInstance<Int>(ELEMENT_STATUS)
                    .setOptions(listOf(1, 4, 6, 2))
                    .setOptionToString {
                        when (it) {
                            2 -> "已完成"
                            1 -> "未处理"
                            4 -> "已派单"
                            6 -> "已确认"
                            else -> ""
                        }
                    }
                    .setTitle("任务状态")
                    .setNoValueDisplayText("请选择")
                    .valueChange {
                        valueChangeStatus(it)
                    }
                    .disable(disable).setDecoration(false))
            add(DividerElement.gap())
            // Untagged element whose rows come from recorderAdapter, which updateRecorders
            // refills.
            add(RecyclerViewElement.createInstance<String?>(null)
                    .setAdapter(recorderAdapter))
            // Starts hidden and read-only; updateInfo fills it when the record carries images.
            add(ImageSelectorElement(ELEMENT_IMAGE).setTitle("图片").disable(true).hidden(true))
            add(DividerElement.bottom())
        }
    }

    /**
     * 更改跟进人
     */
    fun valueChangeTrackUser(v: Element<Employee>){
        // Ignores changes raised before the first updateInfo finishes, so populating the picker
        // never reassigns the order.
        if (isFirstTime) return
        if (hasPermissionTrackUser()){
            // A cleared selection returns without a request.
            val value = v.value ?: return
            mPresenter.changeTrackUser(id,value.employeeId)
        }else{
            showError(R.string.no_permission_a)
        }
    }

    /**
     * 更改带看时间
     */
    fun valueChangeVisitTime(v: Element<Date>){
        if(isFirstTime) return
        if (hasPermissionAction()){
            mPresenter.changeVisitTime(id,v.value!!)
        }else{
            showError(R.string.no_permission_j)
        }
    }

    /**
     * 紧急程度
     */
    fun valueChangeState(v: Element<Int>){
        if(isFirstTime) return
        if (hasPermissionAction()){
            val value = v.value ?: return
            mPresenter.changeState(id,value)
        }else{
            showError(R.string.no_permission_j)
        }
    }

    /**
     * 任务状态
     */
    fun valueChangeStatus(v: Element<Int>){
        if(isFirstTime) return
        if (hasPermissionAction()){
            val value = v.value ?: return
            mPresenter.changeStatus(id,value)
        }else{
            showError(R.string.no_permission_j)
        }
    }

    /**
     * Runs in this order: build the form, adjust the input field, fill the values, request the
     * records, and finally enable the edit handlers.
     */
    override fun updateInfo(data: ManagerInfoResponse) {
        initData(data)
        // Hides the record input for completed or locked records, matching the disabled pickers.
        if (disable)
            hideEditAddRecord()
        edit_add_recorder.setCursorThemeColor()
        edit_add_recorder.imeOptions = EditorInfo.IME_ACTION_DONE

        edit_add_recorder.setOnEditorActionListener(listener)
        tx_house.text = "${data.addressFull}"
        //项目
        mProjectTv.text = ""
        //预计带看时间
        data.visitTime?.let {
            // The visit time is parsed with the pattern yyyy-MM-dd HH:mm:ss before the date picker
            // is set.
            val d = it.toDate("yyyy-MM-dd HH:mm:ss")!!
            updateVisitTime(d)
        }

        updateTime(data)
        updateAssign(data.trackUserId)
        updateStatus(data.status)
        updateCreateTime(data.createTimeStr)
        // Asks for the action-record list of the same id.
        mPresenter.getActionRecorder(id)
        updateState(data.viewState)
        data.imageList?.let {
            // Each server image entry may expand to several media items, and flatMap joins them
            // into one list.
            val list = it.flatMap { img ->
                FaradayMedia.fromServer(img)
            }
            val element = form.getElementByTag(ELEMENT_IMAGE) as? ImageSelectorElement
            element?.let { e ->
                if (list.isNotEmpty()) e.value = list else e.hidden(true).evaluateHidden()
            }
        }

        // From here on, picker changes are treated as user edits and reach the handlers' presenter
        // calls.
        isFirstTime = false
    }

    private fun updateCreateTime(createTimeStr: String?) {
        val element = form.getElementByTag(ELEMENT_CREATE_TIME) as? TextElement
        element?.let {
            it.value = createTimeStr ?: "暂无数据"
        }
    }

    override fun updateAssign(assign: Int) {
        // Linear search by employeeId that stops at the first match; if no employee matches, the
        // picker keeps its previous value.
        for (a in UserManager.getEmployees()) {
            if (a.employeeId == assign) {
                (form.getElementByTag(ELEMENT_TRACK_USER) as? PickerElement<Employee>)?.let {
                    it.value = a
                }
                break
            }
        }
    }

    fun updateTime(info: ManagerInfoResponse) {
        val element = form.getElementByTag(ELEMENT_TIME) as? TextElement
        val date = info.orderDate
        val time = info.orderTime
        // If both parts are null or empty, the placeholder is shown; otherwise missing parts
        // become empty, so a date with no time gives the date followed by two spaces.
        val text = if (date.isNullOrEmpty() && time.isNullOrEmpty()) "暂无数据" else "${date
                ?: ""}  ${time ?: ""}"
        element?.let {
            it.value = text
        }
    }

    override fun updateVisitTime(date: Date) {
        val ele = form.getElementByTag(ELEMENT_VISIT_TIME) as? DateAndTimePickerElement
        ele?.let {
            it.value = date
        }
    }

    override fun updateState(state: Int) {
        (form.getElementByTag(ELEMENT_STATE) as? PickerElement<Int>)?.let {
            it.value = state
        }
    }

    override fun updateStatus(status: Int) {
        (form.getElementByTag(ELEMENT_STATUS) as? PickerElement<Int>)?.let {
            it.value = status
        }

        // Locks all four pickers for statuses 2 and 5, the same rule initData applies; the record
        // input is not hidden here.
        if (status == 2 || status == 5) {
            (form.getElementByTag(ELEMENT_TRACK_USER) as? PickerElement<Employee>)?.let {
                it.disable(true)
            }
            (form.getElementByTag(ELEMENT_VISIT_TIME) as? DateAndTimePickerElement)?.let {
                it.disable(true)
            }
            (form.getElementByTag(ELEMENT_STATE) as? PickerElement<Int>)?.let {
                it.disable(true)
            }
            (form.getElementByTag(ELEMENT_STATUS) as? PickerElement<Int>)?.let {
                it.disable(true)
            }
        }
    }

    override fun updateRecorders(recorders: MutableList<ManagerRecorder>) {
        // Clears the input after a record list arrives, so text already submitted is not shown
        // again.
        edit_add_recorder.setText("")
        recorderAdapter.setNewData(recorders)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("预约带看详情")
        mPresenter.getInfo(id)
        // Users without the VIEWORDER_J code cannot add records; the same code gates visit time,
        // urgency and status changes.
        if (!hasPermissionAction()) {
            hideEditAddRecord()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The form is released after the base teardown.
        form.onDestroy()
    }

    private fun hideEditAddRecord() {
        edit_add_recorder.setVisible(false)
    }

    /**
     * Only the change of assignee is gated by this code.
     */
    private fun hasPermissionTrackUser() = hasPermission("VIEWORDER_A")

    private fun hasPermissionAction() = hasPermission("VIEWORDER_J")

    private val listener = TextView.OnEditorActionListener { v, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            val inputMethodManager = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(v.windowToken, 0)
            val text = edit_add_recorder.text.toString()
            mPresenter.addRecorder(id, text)
            return@OnEditorActionListener true
        }
        false
    }

    /**
     * Layout that supplies recyclerView, edit_add_recorder, tx_house and mProjectTv.
     */
    override fun buildView() = R.layout.activity_work_order_detail
}
