/*
 * Shows the door-lock authorizations of one lock, whose id, sequence number and address come from
 * intent extras, as a single list with no paging. The base list activity fetches the data through
 * getContentObservable and unwraps it with getObservableResponseList. Swipe buttons on each row
 * lead to edit, delete, freeze and unfreeze, each behind a permission check. Delete, freeze and
 * unfreeze call DeviceService and then reload the first page from the enqueue callback. Edit and
 * add open LockAuthorizeEditActivity. onCreate adds a header showing the sequence number and a
 * bottom add button.
 */
package com.brarato.modules.meter.ui.activity

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.hasPermission
import com.brarato.ext.onClick
import com.brarato.ext.setTintColor
import com.brarato.filter.DropDownMenu
import com.brarato.modules.meter.service.api.DeviceService
import com.brarato.modules.meter.service.entity.DeviceLockAuthResponse
import com.brarato.modules.meter.ui.adapter.DeviceRoomLocksAdapter
import com.brarato.service.entity.response.BaseEntity
import com.brarato.ui.base.list.BaseListWithFilterActivity

import io.reactivex.Observable

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class LockAuthorizeListActivity : BaseListWithFilterActivity<BaseEntity<DeviceLockAuthResponse>, DeviceLockAuthResponse>() {

    /**
     * A missing extra becomes an empty string, so the header text is formatted with empty text
     * rather than null.
     */
    private val sequenceId: String by lazy { intent.getStringExtra("sequenceId") ?: "" }

    /**
     * Defaults to 0 when the extra is absent. This value is passed unchanged to every service call
     * and to the edit screen.
     */
    private val lockId: Int by lazy {
        intent.getIntExtra("lockId", 0)
    }
    private val address: String by lazy {
        intent.getStringExtra("address") ?: ""
    }

    override fun setTitleName() = address

    override fun addDefaultDecoration() = true

    override fun addSearchAction() = false

    override fun getContentObservable(map: MutableMap<String, Any>): Observable<BaseEntity<DeviceLockAuthResponse>> {
        return Net.createRx<DeviceService>().getLockAuthorize(lockId)
    }

    override fun getObservableResponseList(t: BaseEntity<DeviceLockAuthResponse>): List<DeviceLockAuthResponse> {
        // The response data is cast straight to a list. Because load-more is disabled, this list
        // is the whole content.
        return t.data as List<DeviceLockAuthResponse>
    }

    override fun getAdapter(): BaseQuickAdapter<DeviceLockAuthResponse, BaseViewHolder> {
        val mAdapter: DeviceRoomLocksAdapter = DeviceRoomLocksAdapter().apply {
            setOnItemChildClickListener { _, view, position ->
                if (position != -1) {
                    val data = data[position]
                    val authId = data.authId
                    when (view.id) {
                        // The content view id comes from the com.printer R class, not the app's
                        // own R. A tap on the row body opens the editor in edit mode.
                        com.printer.R.id.content -> hasPermission("LOCK_U", R.string.tip_no_edit_door_permission) { toAuthorizeLock(true, data) }
                        R.id.right_delete -> hasPermission("LOCK_C", R.string.tip_no_delete_authorize_permission) { deleteLockAuth(lockId, authId) }
                        R.id.right_toggle -> {
                            // A nonzero status counts as frozen. For example, status 1 offers
                            // unfreeze and needs LOCK_E, while status 0 offers freeze and needs
                            // LOCK_D.
                            if (data.status != 0) {
                                hasPermission("LOCK_E", R.string.tip_no_resume_authorize_permission) { unFrozenLock(lockId, authId) }
                            } else {
                                hasPermission("LOCK_D", R.string.tip_no_stop_authorize_permission) { frozenLock(lockId, authId) }
                            }
                        }
                    }
                }
            }
        }
        return mAdapter
    }

    override fun isNeedRefreshByPosition(): Boolean {
        return true
    }

    override fun isAllowLoadMore(): Boolean {
        return false
    }

    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: MutableMap<String, Any>): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showMsg("左滑可对设备进行操作")
        // The views are added only after super.onCreate, because rlTop and rlBottom must already
        // exist in the base layout.
        findViewById<RelativeLayout>(R.id.rlTop).addView(addViewToTopParent())
        findViewById<RelativeLayout>(R.id.rlBottom).addView(addViewToBottomParent())
    }


    override fun onItemClickListener(adapter: BaseQuickAdapter<DeviceLockAuthResponse, BaseViewHolder>, view: View, position: Int) {

    }

    private fun addViewToTopParent(): View {
        return TextView(context).apply {
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip(30)).apply {
                setMargins(dip(15), 0, 0, 0)
            }
            text = String.format(getString(R.string.format_meter_number), sequenceId)
            textSize = 14F
            gravity = Gravity.CENTER_VERTICAL
            setTextColor(ContextCompat.getColor(context, R.color.fontDark))
        }
    }

    private fun addViewToBottomParent(): View {

        // The layout is inflated with no parent, so its 54dp layout params must be set here
        // explicitly.
        return LayoutInflater.from(this).inflate(R.layout.view_btn_bottom_layout, null)
                .apply {
                    layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip(54))
                    findViewById<TextView>(R.id.tv_click).apply {
                        setTintColor()
                        // The Chinese label reads as "door lock authorization". Tapping it opens
                        // the editor in add mode.
                        text = "门锁授权"
                        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        gravity = Gravity.CENTER
                        onClick { toAuthorizeLock(false, null) }
                    }
                }

    }

    /**
     * 删除授权
     */
    private fun deleteLockAuth(lockId: Int, authId: Int) {
        // Both ids are widened to Long for the service. On completion the list reloads from its
        // first page.
        Net.createRx<DeviceService>().deleteLockAuth(lockId.toLong(), authId.toLong())
                .enqueue(this) { refreshFirstPage() }
    }

    /**
     * 解冻门锁
     */
    private fun unFrozenLock(lockId: Int, authId: Int) {
        Net.createRx<DeviceService>().unFrozenLock(lockId.toLong(), authId.toLong())
                .enqueue(this) { refreshFirstPage() }
    }


    /**
     * 冻结门锁
     */
    private fun frozenLock(lockId: Int, authId: Int) {
        Net.createRx<DeviceService>().frozenLock(lockId.toLong(), authId.toLong())
                .enqueue(this) { refreshFirstPage() }
    }

    /**
     * 编辑  添加 授权
     */
    private fun toAuthorizeLock(isEdit: Boolean, dataBean: DeviceLockAuthResponse?) {
        // For an add, lockData is null and isEdit is false. The lock id is always passed as a
        // Long.
        startActivity<LockAuthorizeEditActivity>("lockData" to dataBean, "lockId" to lockId.toLong(), "isEdit" to isEdit)
    }
}
