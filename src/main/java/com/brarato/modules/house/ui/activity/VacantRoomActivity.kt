/*
 * Shows a paged, filterable list of vacant houses and rooms on top of BaseListWithFilterActivity,
 * which calls the hooks overridden here. Filter menu changes are written into the shared request
 * map and trigger a refresh, and getContentObservable sends that map to the vacant-room endpoint.
 * Tapping a row's image previews its room or house photos. Its "more" control opens a bottom sheet
 * to call the responsible manager, add a contract, share, or edit the vacancy remark. A saved
 * remark reloads just that row, and the count label above the list is rewritten on every refresh,
 * page load, empty result and removal.
 */
package com.brarato.modules.house.ui.activity

import android.app.Activity
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.net.network
import com.brarato.base.utils.ext.getDp
import com.brarato.base.utils.ext.showError
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.filterMap
import com.brarato.ext.hasPermission
import com.brarato.ext.makeCallByDial
import com.brarato.ext.setVisible
import com.brarato.ext.startForResult
import com.brarato.filter.DropDownMenu
import com.brarato.filter.DropDownMenuHelper
import com.brarato.modules.RemarkActivity
import com.brarato.modules.contract_tenant.model.ContractAction
import com.brarato.modules.filtermenu.ui.view.FilterViews
import com.brarato.modules.filtermenu.ui.view.FilterViewsHouse
import com.brarato.modules.filtermenu.ui.view.filterview.FilterPromotionMoreView
import com.brarato.modules.filtermenu.ui.view.filterview.MoreViewPromotionType
import com.brarato.modules.house.service.api.HouseQuickCheckApi
import com.brarato.modules.house.service.entity.response.HouseItemRep
import com.brarato.modules.house.share.ShareModel
import com.brarato.modules.house.ui.adapter.VacantRoomAdapter
import com.brarato.modules.promotion.data.BedRoomsModel
import com.brarato.service.api.HouseImageApi
import com.brarato.service.entity.bean.BottomSheetBean
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.permission.ContractPermission
import com.brarato.ui.adapter.decoration.CustomDividerDecoration
import com.brarato.ui.base.list.BaseListWithFilterActivity
import com.brarato.ui.widget.BottomSheetDialog
import com.brarato.utils.WXShareUtils
import com.brarato.R

import faraday.bridge.MediaChannel
import faraday.utils.FaradayMedia

import io.reactivex.Observable
import io.reactivex.functions.Consumer

import kotlinx.coroutines.Job

import org.jetbrains.anko.intentFor

class VacantRoomActivity : BaseListWithFilterActivity<CommonResponse<HouseItemRep>, HouseItemRep>() {

    override fun setTitleName() = "空置房源"

    override fun setSearchHint() = getString(R.string.search_tip_house)

    override fun addDefaultDecoration() = false

    /**
     * Filters are added in this order: branch, business type, promotion count, then sort, so tab
     * index 3 used below is the sort tab.
     */
    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: MutableMap<String, Any?>): Boolean {
        val promotionCountView = FilterPromotionMoreView.createInstance(this, MoreViewPromotionType.VACANT_ROOM)
        val revertModel = BedRoomsModel()
        val filterViewsHouse = FilterViewsHouse(this)
        DropDownMenuHelper.createInstance(dropDownMenu)
                .addFilterView(FilterViews(this).createFilterViewBranch())
                .addFilterView(filterViewsHouse.createFilterHouseBizType())
                .addFilterView(promotionCountView)
                .addFilterView(filterViewsHouse.createFilterSort())
                .valueChange(Consumer { filterMap ->
                    // The sort tab is only usable once a business type is selected
                    val isHouseSelect = (filterMap["bizType"] != null)
                    // Whenever filter values change, the sort tab is greyed out and made
                    // unclickable unless a bizType is chosen.
                    dropDownMenu.getTabMenuImageView(3).apply {
                        val color = when (isHouseSelect) {
                            false -> R.color.fontLight
                            true -> R.color.fontDark
                        }
                        imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this@VacantRoomActivity, color))
                        isClickable = isHouseSelect
                    }
                    // The new filter values are merged into the shared request map first. The sort
                    // keys are then removed when no type is chosen, so an earlier sort choice is
                    // not sent without a type.
                    requestMap.filterMap(filterMap)
                    if (!isHouseSelect) {
                        requestMap.remove("sortField")
                        requestMap.remove("sortType")
                    }
                    // The list refresh is passed as the callback of revert on the promotion-count
                    // elements rather than called directly here.
                    revertModel.revert(promotionCountView.elements, requestMap) {
                        refreshLoadingHelper.refresh()
                    }
                })
                .build()
        // Until the first value change arrives, the sort tab starts in the same disabled,
        // light-tinted state.
        dropDownMenu.getTabMenuImageView(3).apply {
            imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this@VacantRoomActivity, R.color.fontLight))
            isClickable = false
        }
        return true
    }

    override fun getContentObservable(map: MutableMap<String, Any?>): Observable<CommonResponse<HouseItemRep>> {
        // A missing bizType defaults to 0 and is written back into the map itself. For example,
        // {"keyword": "a"} is sent as {"keyword": "a", "bizType": 0}.
        map.apply { if (get("bizType") == null) put("bizType", 0) }
        return Net.rxRetrofit.create(HouseQuickCheckApi::class.java)
                .getVacantRoomList(map)
    }

    override fun getObservableResponseList(t: CommonResponse<HouseItemRep>) = t.data

    override fun getAdapter(): BaseQuickAdapter<HouseItemRep, BaseViewHolder> {
        return VacantRoomAdapter().apply {
            setHasStableIds(true)
            // An empty TextView 10dp high is used as the adapter header to space the first row
            // from the top.
            val header = TextView(context).apply {
                layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10.getDp())
            }
            addHeaderView(header)
            // Rows react only through their child views. The image opens a photo preview and the
            // "more" area opens the action sheet.
            setOnItemChildClickListener { _, view, position ->
                if (position > data.size) return@setOnItemChildClickListener

                val item = data[position]
                when (view.id) {
                    R.id.img -> {
                        getAndShowBigImage(item.bizType, item.houseId, item.roomId)
                    }
                    R.id.ll_more -> {
                        showMoreSheet(position, item)
                    }
                }
            }
        }
    }

    /**
     * @param position Item Position in Adapter.
     */
    private fun showMoreSheet(position: Int, detail: HouseItemRep) {
        // The remark preview is cut to 8 characters. A null or empty remark shows "备注", "abc"
        // shows "备注: abc", and a 10-character remark shows its first 8 characters followed by
        // "..".
        val remarkHint = detail.houseEmptyRemark?.let {
            when {
                it.isEmpty() -> "备注"
                it.length <= 8 -> "备注: $it"
                else -> "备注: ${it.substring(0, 8)}.."
            }
        } ?: "备注"
        // Entry ids 0 to 3 are what the click handler switches on. "添加合同" is added only when flag
        // is 1 and decorate is not 1. "分享" is added only when WXShareUtils.isAbleShare is true.
        val list = arrayListOf<BottomSheetBean>()
                .apply { add(BottomSheetBean(0, "联系管家-${detail.liableUserName}")) }
                .apply {
                    if (detail.flag == 1 && detail.decorate != 1) {
                        add(BottomSheetBean(1, "添加合同"))
                    }
                }
                .apply { if (WXShareUtils.isAbleShare) add(BottomSheetBean(2, "分享")) }
                .apply { add(BottomSheetBean(3, remarkHint)) }
        // The handler dispatches on the bean id, not on its index, because the optional entries
        // shift the positions of later entries.
        BottomSheetDialog(this, list, null) { bottomSheetBean: BottomSheetBean, _: Int ->
            when (bottomSheetBean.id) {
                0 -> makeCallByDial(detail.liableUserPhone)
                1 -> addContract(position, detail)
                2 -> ShareModel.getHouseState(this, detail.bizType, detail.houseId, detail.roomId)
                3 -> editRemark(position, detail)
                else -> Unit
            }
        }.show()
    }

    private fun addContract(position: Int, detail: HouseItemRep) {
        // The contract screen opens only if the tenant-contract permission check passes; otherwise
        // the no-permission tip string is passed to hasPermission.
        hasPermission(ContractPermission.hasCreateTenantPermission(), getString(R.string.tip_no_sign_permission)) {
            ContractAction.create(context, detail.bizType, detail.houseId, detail.roomId, detail.buildingId ?: 0, detail.addressFull)
            // The row the contract was started from is recorded in the refresh helper.
            refreshLoadingHelper.position = position
        }
    }

    private fun editRemark(position: Int, detail: HouseItemRep) {
        // The edit screen is seeded with the current remark and a hint. Its result is used only on
        // RESULT_OK with a non-null intent, and a missing "remark" extra is saved as an empty
        // string.
        startForResult(intentFor<RemarkActivity>("remark" to detail.houseEmptyRemark, "hint" to "请输入您的备注...")) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK && data != null) {
                val remark = data.getStringExtra("remark")
                updateRemark(position, detail, remark ?: "")
            }
        }
    }

    private fun updateRemark(position: Int, detail: HouseItemRep, remark: String) {
        // The body runs inside loading. The success message and the reload of the range from
        // position to position + 1 with count 1 come after the put call in the same block.
        loading {
            val map = mutableMapOf<String, Any>("bizType" to detail.bizType,
                    "houseId" to detail.houseId,
                    "roomId" to detail.roomId,
                    "remark" to remark)
            Net.jsonRetrofit.create(HouseQuickCheckApi::class.java)
                    .putVacantRoomRemark(map)
            showMsg("保存成功")
            againRequestItem(position, position + 1, 1)
        }
    }

    /**
     * Loads the room images when [bizType] is 2, the house images otherwise, and previews them.
     */
    private fun getAndShowBigImage(bizType: Int, houseId: Int, roomId: Int): Job = network {
        val houseImages = when (bizType) {
            2 -> {
                Net.rxRetrofit.create(HouseImageApi::class.java)
                        .getRoomImages(roomId)
            }
            else -> {
                Net.rxRetrofit.create(HouseImageApi::class.java)
                        .getHouseImages(houseId)
            }
        }
        // Each image's full origin URL is turned into media and the first element of each result
        // is kept. An empty list shows an error instead of opening the preview, which otherwise
        // starts at index 0.
        houseImages.data.map {
            FaradayMedia.fromServer(it.imageOriginUrlFull).first()
        }.let {
            when {
                it.isEmpty() -> showError("该房源暂无图片")
                else -> MediaChannel.previewImage(context, it, 0)
            }
        }
    }

    /**
     * Whole-row clicks are left empty on purpose; only the child views handled in getAdapter
     * respond.
     */
    override fun onItemClickListener(adapter: BaseQuickAdapter<HouseItemRep, BaseViewHolder>, view: View, position: Int) {
    }

    override fun initRecyclerView(recyclerView: RecyclerView) {
        super.initRecyclerView(recyclerView)
        // addDefaultDecoration returns false, so this custom divider replaces the default
        // decoration rather than stacking with it.
        recyclerView.addItemDecoration(CustomDividerDecoration(16f, 0f, 0, false, 1))
    }

    override fun addSearchAction() = true

    override fun isNeedRefreshByPosition() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The count label is shown for this screen once the base layout is created.
        findViewById<TextView>(R.id.tvCount).setVisible(true)
    }

    override fun showContentDataRefresh(t: CommonResponse<HouseItemRep>, pageNum: Int) {
        super.showContentDataRefresh(t, pageNum)
        // The label uses the response's count field, not the number of rows loaded so far, and is
        // rewritten after every refresh.
        findViewById<TextView>(R.id.tvCount).text = String.format(getString(R.string.format_house_count), t.count)
    }

    override fun showContentDataMore(t: CommonResponse<HouseItemRep>, pageNum: Int) {
        super.showContentDataMore(t, pageNum)
        // Later pages rewrite the label the same way, from the count field of each page's
        // response.
        findViewById<TextView>(R.id.tvCount).text = String.format(getString(R.string.format_house_count), t.count)
    }

    override fun showContentEmptyView() {
        super.showContentEmptyView()
        // With no data, the label is set to zero directly, since there is no response count to
        // format.
        findViewById<TextView>(R.id.tvCount).text = "0套"
    }

    override fun removeItem(count: Int) {
        // Only the label is updated here, formatted from the count supplied by the caller.
        findViewById<TextView>(R.id.tvCount).text = String.format(getString(R.string.format_house_count), count)
    }
}
