/*
 * Shows and edits one cleaning order whose int id comes from the launching intent. onCreate asks
 * the presenter for the order, and the presenter answers through updateInfo, which builds the
 * form, fills every field, and then asks for the order's action records; those come back through
 * updateRecorders. Picker edits go to the presenter only after the first updateInfo has finished
 * and only when the needed permission is held. Status 2 or 5 locks the editable pickers, and
 * pressing Done in the record input sends a new record.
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

import java.util.ArrayList
import java.util.Date

import kotlinx.android.synthetic.main.activity_work_order_detail.*

import org.jetbrains.anko.startActivity

class CleanDetailActivity : BaseMvpActivity<WorkOrderDetailView, WorkOrderDetailPresenter>(), WorkOrderDetailView {

    /**
     * Read from the intent under EXTRA_MANAGER_ID, falling back to 0 when the extra is absent;
     * this id is passed to every presenter call below.
     */
    private val id by lazy { intent.getInt(EXTRA_MANAGER_ID, 0) }
    /**
     * Set from the order status in initData and read when the pickers are built, so it must be
     * assigned before createForm runs.
     */
    internal var disable = false

    /**
     * Lazy, so the form binds to recyclerView on first use, which happens in updateInfo, after the
     * layout is set up.
     */
    private val form by lazy { Form(this, recyclerView) }
    internal val recorderAdapter by lazy { ManagerRecorderAdapter() }

    companion object {
        private const val EXTRA_MANAGER_ID = "id"
        /**
         * Puts the order id in the extra that the lazy id property reads back.
         */
        fun actionStart(context: Context, id: Int) {
            context.startActivity<CleanDetailActivity>("id" to id)
        }

        /**
         * Tags under which form elements are registered and later found again with
         * getElementByTag.
         */
        const val ELEMENT_VISIT_TIME = "visitTime"
        const val ELEMENT_TRACK_USER = "trackUserId"
        const val ELEMENT_TIME = "time"
        const val ELEMENT_CREATE_TIME = "create_time"
        const val ELEMENT_IMAGE = "image"
        const val ELEMENT_STATUS = "status"
        const val ELEMENT_STATE = "state"
    }

    /**
     * Stays true until the first updateInfo completes, and every valueChange handler returns early
     * while it is true, so filling the form never reaches the presenter.
     */
    private var isFirstTime = true
    override fun createPresenter() = WorkOrderDetailPresenter(0, this, this)

    override fun buildView(): Int {
        return R.layout.activity_work_order_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("保洁详情")

        // The response arrives asynchronously through updateInfo.
        mPresenter.getInfo(id)

        // Users without the CLEAN_J permission never see the record input.
        if(!hasPermissionAction()) {
            hideEditAddRecord()
        }
    }


    private fun initData(bean: ManagerInfoResponse) {
        // For example, status 5 gives true, and every picker built next is created disabled.
        disable = (bean.status == 2 || bean.status == 5)

        createForm(form)
    }

    private fun createForm(form: Form) {
        form.create {
            add(TextElement.createInstance(ELEMENT_CREATE_TIME).setTitle("申请时间").disable(true))
            add(TextElement.createInstance(ELEMENT_TIME).setTitle("期望上门时间").disable(true).setDecoration(false))
            add(DividerElement.gap())
            add(PickerElement.createInstance(ELEMENT_TRACK_USER)
                    .setOptions(UserManager.getEmployees())
                    .setOptionToString { it.name }
                    .setNoValueDisplayText("请选择")
                    .setTitle("跟进人")
                    .valueChange { v ->
                        if (isFirstTime) return@valueChange
                        // Changing the follow-up person needs CLEAN_A, while the other pickers
                        // need CLEAN_J.
                        if (hasPermissionTrackUser()) {
                            // A selection without an employeeId is dropped silently.
                            val trackUserId = v.value?.employeeId ?: return@valueChange
                            mPresenter.changeTrackUser(id, trackUserId)
                        } else {
                            showError( R.string.no_permission_a)
                        }
                    }.disable(disable))
            // The picker's minimum date is the current moment, so past visit times cannot be
            // picked.
            add(DateAndTimePickerElement.newInstance(ELEMENT_VISIT_TIME).setMinDate(Date()).setTitle("预计上门时间").setNoValueDisplayText("请选择").valueChange { v ->

                if (isFirstTime) return@valueChange
                if (hasPermissionAction() ) {
                    mPresenter.changeVisitTime(id, v.value!!)

                }else {
                    showError( R.string.no_permission_j)
                }
            }.disable(disable))
            // The picker holds the raw ints 1, 5 and 10, and employeeState only supplies their
            // labels; the selected int goes to changeState.
            add(PickerElement.createInstance(ELEMENT_STATE)
                    .setOptions(listOf(1, 5, 10))
                    .setOptionToString { i -> employeeState(i) }
                    .setTitle("紧急程度")
                    .valueChange { v ->
                        if (isFirstTime) return@valueChange
                        if ( hasPermissionAction()) {
                            val state = v.value ?: return@valueChange
                            mPresenter.changeState(id, state)
                        } else {
                            showError(  R.string.no_permission_j)

                        }
                    }.disable(disable))
            // Same pattern as the urgency picker: the raw status int goes to changeStatus, and the
            // labels come from statusToString.
            add(PickerElement.createInstance(ELEMENT_STATUS)
                    .setOptions(listOf(1, 4, 6, 2))
                    .setOptionToString { i -> statusToString(i) }
                    .setTitle("任务状态")
                    .setNoValueDisplayText("请选择")
                    .valueChange { v ->
                        if (isFirstTime) return@valueChange
                        if ( hasPermissionAction()) {
                            val status = v.value ?: return@valueChange
                            mPresenter.changeStatus(id, status)
                        } else {
                            showError(R.string.no_permission_j)

                        }
                    }.disable(disable).setDecoration(false))
            add(DividerElement.gap())

            // Shows the action records, which updateRecorders fills through recorderAdapter.
            add(RecyclerViewElement.createInstance(null)
                    .setAdapter(recorderAdapter))

            // Read-only and hidden until updateInfo decides whether there are any images.
            add(ImageSelectorElement(ELEMENT_IMAGE)
                    .setTitle("图片")
                    .disable(true)
                    .hidden(true))
            add(DividerElement.bottom())
        }
    }

    override fun updateInfo(data: ManagerInfoResponse) {
        initData(data)

        // A finished order (status 2 or 5) also hides the record input, even for users who hold
        // the permission.
        if (disable) {
            hideEditAddRecord()
        }
        edit_add_recorder.setCursorThemeColor()
        edit_add_recorder.imeOptions = EditorInfo.IME_ACTION_DONE
        edit_add_recorder.setOnEditorActionListener(listener)
        tx_house.text = data.addressFull.toString()
        mProjectTv.text = data.cleanTypeName ?: ""
        // visitTime must match the pattern yyyy-MM-dd HH:mm:ss before it is shown in the
        // visit-time picker.
        data.visitTime?.let { var date =  it.toDate("yyyy-MM-dd HH:mm:ss")!!;updateVisitTime(date) }

        updateTime(data)
        updateAssign(data.trackUserId)
        updateStatus(data.status)
        updateCreateTime(data.createTimeStr)

        // The records are requested only after the main fields are set, and the result comes back
        // through updateRecorders.
        mPresenter.getActionRecorder(id)

        updateState(data.priority)

        // Each server file is turned into media with FaradayMedia.fromServer, and only the first
        // item of each result is kept.
        data.imageList?.let {
            val files = ArrayList<Any>()
            it.forEach { file ->
                files.add(FaradayMedia.fromServer(file).first())
            }
            val element = form.getElementByTag(ELEMENT_IMAGE)
            (element as? ImageSelectorElement)?.let { selectorElement ->
                if (files.isNotEmpty()) {
                    // A non-empty list fills the selector; an empty list keeps it hidden, and
                    // evaluateHidden reapplies that state.
                    selectorElement.setValue(files as ArrayList<FaradayMedia>?)
                } else {
                    selectorElement.hidden(true).evaluateHidden()
                }
            }
        }

        // From here on, picker changes are sent to the presenter.
        isFirstTime = false
    }

    private fun updateCreateTime(createTimeStr: String?) {
        // A null creation time shows the placeholder text instead.
        val element = form.getElementByTag(CleanDetailActivity.ELEMENT_CREATE_TIME)
        (element as? TextElement)?.setValue(createTimeStr ?: "暂无数据")
    }

    /**
     * 更新当前跟进人
     */
    override fun updateAssign(assign: Int) {
        // Returns at the first employee whose id matches, so with no match the picker keeps
        // whatever value it had.
        UserManager.getEmployees().forEach {
            if (it.employeeId == assign) {
                val element = form.getElementByTag(ELEMENT_TRACK_USER)
                (element as? PickerElement<Any>)?.setValue(it)
                return
            }
        }
    }

    fun updateTime(info: ManagerInfoResponse) {
        val element = form.getElementByTag(ELEMENT_TIME) as? TextElement
        val orderDate = info.orderDate
        val orderTime = info.orderTime
        // If both parts are null or empty, the placeholder is shown; otherwise they are joined
        // with two spaces, so a date with a null time yields the date followed by two spaces.
        val withTime = if (orderDate.isNullOrEmpty() && orderTime.isNullOrEmpty()) "暂无数据" else "${orderDate
                ?: ""}  ${orderTime ?: ""}"
        element?.setValue(withTime)
    }

    override fun updateVisitTime(date: Date) {
        val element = form.getElementByTag(CleanDetailActivity.ELEMENT_VISIT_TIME)
        (element as? DateAndTimePickerElement)?.setValue(date)
    }

    override fun updateState(state: Int) {
        val element = form.getElementByTag(ELEMENT_STATE)
        (element as? PickerElement<Any>)?.setValue(state)
    }

    override fun updateStatus( status: Int) {
        val element = form.getElementByTag(CleanDetailActivity.ELEMENT_STATUS)
        (element as? PickerElement<Any>)?.setValue(status)

        // Same status rule as initData, applied again here because the status can change after the
        // form was built; this disables the follow-up, visit-time, urgency and status pickers.
        if (status == 2 || status == 5) {
            val trackUserElement = form.getElementByTag(CleanDetailActivity.ELEMENT_TRACK_USER)
            val visitTimeElement = form.getElementByTag(CleanDetailActivity.ELEMENT_VISIT_TIME)
            val stateElement = form.getElementByTag(CleanDetailActivity.ELEMENT_STATE)
            (trackUserElement as? PickerElement)?.disable(true)
            (visitTimeElement as? DateAndTimePickerElement)?.disable(true)
            (stateElement as? PickerElement)?.disable(true)
            (element as? PickerElement)?.disable(true)
        }
    }


    override fun updateRecorders(recorders: MutableList<ManagerRecorder>) {
        // Clears the input whenever the list is refreshed, which is how a sent record leaves the
        // input empty.
        edit_add_recorder.setText("")
        recorderAdapter.setNewData(recorders)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after the superclass cleanup so the form can release its own resources.
        form.onDestroy()
    }

    /**
     * 隐藏 记录栏
     */
    private fun hideEditAddRecord() {
        edit_add_recorder.setVisible(false)
    }

    private fun hasPermissionTrackUser(): Boolean {
        return this.hasPermission("CLEAN_A")
    }

    private fun hasPermissionAction(): Boolean {
        return this.hasPermission("CLEAN_J")
    }

    /**
     * Only the Done action is handled here: it hides the keyboard, sends the current text as a new
     * record, and returns true to consume the event. Any other action returns false and keeps its
     * default handling.
     */
    private val listener = TextView.OnEditorActionListener { v, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
            val recorder = edit_add_recorder.text.toString()
            mPresenter.addRecorder(id, recorder)

            return@OnEditorActionListener true
        }
        return@OnEditorActionListener false
    }

}
