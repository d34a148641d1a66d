/*
 * Shows the detail screen for one house, room or building listing, picked by the ids and bizType
 * that the launching intent puts into HouseModel's shared companion fields. onCreate stores those
 * values, builds the DetailForm and TabHelper over the same recycler, wires the bottom buttons and
 * starts the first load. refreshData reloads through the model and rebuilds both the form and the
 * tab labels; edit screens opened with startForResult call it again on RESULT_OK. Delete actions
 * check permission, ask for confirmation, call the delete API, notify Flutter and finish with
 * result 200.
 */
package com.brarato.modules.house.detail.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.billy.android.swipe.SmartSwipeRefresh
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showError
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.getBoolean
import com.brarato.ext.getInt
import com.brarato.ext.hasPermission
import com.brarato.ext.previewHouse
import com.brarato.ext.startForResult
import com.brarato.modules.contract_tenant.activity.ReserveCreateActivity
import com.brarato.modules.contract_tenant.model.ContractAction
import com.brarato.modules.house.detail.api.HouseDetailApi
import com.brarato.modules.house.detail.bean.AddressInfo
import com.brarato.modules.house.detail.bean.HouseInfo
import com.brarato.modules.house.detail.bean.PriceInfo
import com.brarato.modules.house.detail.bean.RoomInfo
import com.brarato.modules.house.detail.bean.RoomLabel
import com.brarato.modules.house.detail.bean.TenantRes
import com.brarato.modules.house.detail.form.DetailForm
import com.brarato.modules.house.detail.helper.TabHelper
import com.brarato.modules.house.detail.model.HouseModel
import com.brarato.modules.house.detail.view.HouseEditMenu
import com.brarato.modules.house.share.ShareModel
import com.brarato.service.permission.ContractPermission
import com.brarato.utils.pull
import faraday.bridge.FlutterRoute
import faraday.openFlutter
import faraday.utils.FaradayMedia
import faraday.utils.NotificationKey
import faraday.utils.notifyFlutter
import faraday.utils.onEvent
import kotlinx.android.synthetic.main.activity_detail_info.*
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

/**
 *
 *   房源详情
 *
 */
class HouseDetailActivity : BaseActivity(), DetailForm.OnEditListener,
        HouseEditMenu.OnMenuItemClickListener {
    override fun buildView() = R.layout.activity_detail_info

    /**
     * Stays null until houseRecycler.pull returns in onCreate, so the safe calls in refreshData do
     * nothing for a load started before that.
     */
    private var refresher: SmartSwipeRefresh? = null

    //模型
    private val model = HouseModel()

    /**
     * Assigned in onCreate before the first refreshData, which calls form.create; the button
     * handlers that use it are wired after it is set.
     */
    private lateinit var form: DetailForm

    //数据是否变更
    private var hasModifyState: Boolean = false
    //用于跳转处理

    private lateinit var navigator: TabHelper

    //跳转到remark
    private val isEditRemark:Boolean by lazy {
        // Read once, on first access; the value never changes afterwards, so every later refresh,
        // including pull-to-refresh and post-edit reloads, scrolls back to the remark section.
        intent.getBoolean("isEditRemark",false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("房源详情")
        // Runs before the form is built and before the first load, so the HouseModel companion
        // fields hold this screen's ids when the form and the model read them; missing extras
        // default to 0.
        startByIntent()
        //初始化表单数据
        form = DetailForm(this, houseRecycler, this)
        //跳转
        navigator = TabHelper(houseRecycler, tabLayout)
        //选项卡风格
        tabLayout.setSelectedTabIndicatorColor(ThemeCache.primary)
        //添加合同
        bottomBtn.setOnMainClick { addContract() }
        //添加预订
        bottomBtn.setOnSubClick { addReserve() }
        //历史合同
        bottomBtn.setOnLessClick { historyContract() }
        // Pull-to-refresh calls refreshData with show left at false, so it shows no loading
        // indicator; only the first load below passes true.
        refresher = houseRecycler.pull { refreshData() }
        refreshData(true)
    }

    /**
     * 开始时设置参数
     */
    private fun startByIntent() {
        //房屋
        HouseModel.houseId = intent.getInt("houseId", 0)
        //房间
        HouseModel.roomId = intent.getInt("roomId", 0)
        //bizType
        HouseModel.bizType = intent.getInt("bizType", 0)

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.house_detail, menu)
        return true
    }

    /**
     * Returns true for every item, including ids not matched here, so the selection is always
     * reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.share -> onShare()
            R.id.more -> {
                HouseEditMenu(this, HouseModel.bizType).show(this)
            }
        }
        return true
    }


    //刷新列表
    private fun refreshData(show: Boolean = false) {
        // finished(true) is called both after a successful build and in invokeOnCompletion, so the
        // pull indicator stops even when getData fails.
        loading(this, show = show) {
            model.getData().let {
                refresher?.finished(true)
                form.create(HouseModel.bizType, it)
                //创建导航数据
                if (HouseModel.isRoomRent) {
                    // The three index arguments are price, room and house sections; -1 marks a
                    // section that has no tab. Whole-house rent gets no room tab and building rent
                    // gets no house tab; when none of the three flags is set, no labels are added.
                    navigator.addLabel(HouseModel.bizType,
                            form.priceIndex(),
                            form.roomIndex(),
                            form.houseIndex())
                } else if (HouseModel.isHouseRent) {
                    navigator.addLabel(HouseModel.bizType,
                            form.priceIndex(),
                            -1,
                            form.houseIndex())
                } else if (HouseModel.isBuildingRent) {
                    navigator.addLabel(HouseModel.bizType,
                            form.priceIndex(),
                            form.roomIndex(),
                            -1)
                }
                if (isEditRemark){
                    form.scrollToRemark()
                }

            }
        }.invokeOnCompletion { refresher?.finished(true) }
    }

    //修改地址
    override fun editAddress(address: AddressInfo) {
        // Address editing is ignored for building rent, so nothing opens.
        if (HouseModel.isBuildingRent) return
        startForResult(intentFor<EditHouseActivity>("title" to "修改地址", "address" to address)) { result, _ ->
            if (result == Activity.RESULT_OK) {
                // Only an address change sets this flag; the other edits reload the screen but
                // leave it false, so onBackPressed still returns 201 after them.
                hasModifyState = true
                refreshData()
            }
        }
    }

    /**
     * Switching rooms only changes the shared roomId; the reload then fetches data for the new
     * room.
     */
    override fun changeRoom(label: RoomLabel) {
        //房间id
        HouseModel.roomId = label.roomId
        //刷新数据
        refreshData()
    }

    //修改资源图片
    override fun editMedias(medias: List<FaradayMedia>) {
        // The media page gets the current ids and the raw media values; edited media comes back
        // through the MediaHouseDetail notification registered below, not through an activity
        // result.
        openFlutter(FlutterRoute.HouseMediaPage(houseId = HouseModel.houseId,
                roomId = HouseModel.roomId,
                bizType = HouseModel.bizType,
                medias = medias.map { it.value }))
        //接收通知
        NotificationKey.MediaHouseDetail.onEvent {
            //转换成list
            (it as? List<*>)
                    ?.takeIf { f -> f.all { it1 -> it1 is Map<*, *> } }
                    ?.map { m -> FaradayMedia.fromFlutter(m as Map<*, *>) }
                    ?.let { list -> form.refreshMedia(list) }
        }
    }

    override fun editRent(priceInfo: PriceInfo) {
        startForResult(intentFor<EditPriceActivity>("price" to priceInfo)) { result, _ ->
            if (result == Activity.RESULT_OK) {
                refreshData()
            }
        }
    }

    override fun editRoom(singleRoomInfo: RoomInfo) {
        // EditHouseActivity is reused for address, room, house, building and tenant editing; the
        // title and the extra key passed with it choose the section.
        startForResult(intentFor<EditHouseActivity>("title" to "房间信息", "room" to singleRoomInfo)) { result, _ ->
            if (result == Activity.RESULT_OK) {
                refreshData()
            }
        }
    }

    override fun editHouse(house: HouseInfo) {
        startForResult(intentFor<EditHouseActivity>("title" to "房屋信息", "house" to house)) { result, _ ->
            if (result == Activity.RESULT_OK) {
                refreshData()
            }
        }
    }

    override fun editBuilding(house: HouseInfo) {
        startForResult(intentFor<EditHouseActivity>("title" to "房屋信息", "house" to house)) { result, _ ->
            if (result == Activity.RESULT_OK) {
                refreshData()
            }
        }
    }

    override fun editTenant(tenant: TenantRes?) {
        // The tenant may be null and is passed through as the extra unchanged.
        startForResult(intentFor<EditHouseActivity>("title" to "租客资源", "tenant" to tenant)) { result, _ ->
            if (result == Activity.RESULT_OK) {
                refreshData()
            }
        }
    }

    override fun onAddRoom() {

    }

    //预览 调挺Tapp
    override fun onPreview() {
        // Checks run in order: unpublished listings and building rent stop with an error; after
        // that, a null addressInfo skips the preview without a message.
        if (!model.isPublished) {
            showError("未发布房源，不能预览")
            return
        }
        if (HouseModel.isBuildingRent) {
            showError("暂不支持预览")
            return
        }
        model.addressInfo?.apply {
            //预览
            previewHouse(HouseModel.isHouseRent, tappHouseId, tappRoomId)
        }
    }

    /**
     * 删除整租、分租
     */
    override fun onDeleteRoom() {
        // Both delete actions require the SPACE_D permission before the confirmation dialog is
        // shown.
        if (!hasPermission("SPACE_D")) {
            val message = getString(R.string.tip_no_delete_house_permission)
            showError(message)
            return
        }
        TipDialog(this).show("提示", "删除房间后，与该房间相关的合同、账单、及流水记录将被删除，请谨慎操作。") {
            deleteRoom()
        }

    }

    //删除房间
    private fun deleteRoom() {
        loading(this) {
            // In building rent the house is deleted by houseId; otherwise only the room is deleted
            // by roomId.
            if (HouseModel.isBuildingRent) {
                //公寓分租直接删除房屋
                Net.jsonRetrofit.create(HouseDetailApi::class.java).deleteHouse(HouseModel.houseId)
            } else {
                Net.jsonRetrofit.create(HouseDetailApi::class.java).deleteRoom(HouseModel.roomId)
            }
            showMsg("删除成功")
            // The caller gets 200 and Flutter gets the deleted ids as JSON so its list can drop
            // that item before the activity closes.
            setResult(200)
            val json = Gson().toJson(mapOf("houseId" to HouseModel.houseId,
                "roomId" to HouseModel.roomId,
                "bizType" to HouseModel.bizType))
            notifyFlutter(NotificationKey.DeleteHouseListItem, "json" to json)
            finish()
        }

    }

    /**
     * 删除整套
     */
    override fun onDeleteSuit() {
        if (!hasPermission("SPACE_D")) {
            val message = getString(R.string.tip_no_delete_house_permission)
            showError(message)
            return
        }

        TipDialog(this).show("提示", "删除房源后，与该房源相关的合同、账单、及流水记录将被删除，请谨慎操作。") {
            deleteSuit()
        }

    }

    //删除整套
    private fun deleteSuit() {
        loading(this) {
            Net.jsonRetrofit.create(HouseDetailApi::class.java).deleteHouse(HouseModel.houseId)
            showMsg("删除成功")
            setResult(200)
            val json = Gson().toJson(mapOf("houseId" to HouseModel.houseId,
                "roomId" to HouseModel.roomId,
                "bizType" to HouseModel.bizType))
            // Deleting the whole suite sends RefreshHouseList instead of DeleteHouseListItem, so
            // Flutter reloads its list rather than removing one entry.
            notifyFlutter(NotificationKey.RefreshHouseList, "json" to json)
            finish()
        }
    }


    //添加合同
    private fun addContract() {
        // Permission is checked first and the decorating state second; if addressInfo is null
        // after both pass, nothing happens.
        if (!ContractPermission.hasCreateTenantPermission()) {
            val message = getString(R.string.tip_no_add_tenant_contract_permission)
            showError(message)
            return
        }
        if (form.isDecorating()) {
            TipDialog(this).showTip("提示", "配置中，不可添加合同和预定")
            return
        }

        model.addressInfo?.apply {
            // A null full address is passed as an empty string.
            ContractAction.create(
                this@HouseDetailActivity,
                bizType,
                houseId,
                roomId,
                buildingId,
                addressFull ?: "")
        }


    }

    //添加预订
    private fun addReserve() {
        if (!ContractPermission.hasBookPermission()) {
            val message = getString(R.string.tip_no_add_book_contract_permission)
            showError(message)
            return
        }
        if (form.isDecorating()) {
            TipDialog(this).showTip("提示", "配置中，不可添加合同和预定")
            return
        }
        // The reservation screen gets the model's parameters serialized to JSON under the "data"
        // key.
        startActivity<ReserveCreateActivity>("data" to Gson().toJson(model.getParams()))
    }


    private fun historyContract() {
        openFlutter(FlutterRoute.HouseHistoryContractPage(HouseModel.bizType, HouseModel.houseId, HouseModel.roomId))
    }

    //分享
    private fun onShare() {
        ShareModel.getHouseState(this, HouseModel.bizType, HouseModel.houseId, HouseModel.roomId)
    }

    //监听用户关闭
    override fun onBackPressed() {
        // 200 reports a changed address; 201 is returned otherwise and carries the current houseId
        // and roomId, which may differ from the launch values after changeRoom.
        if (hasModifyState) {
            setResult(200)
        } else {
            val intent = Intent()
            intent.putExtra("houseId", HouseModel.houseId)
            intent.putExtra("roomId", HouseModel.roomId)
            setResult(201, intent)
        }

        super.onBackPressed()
    }
}
