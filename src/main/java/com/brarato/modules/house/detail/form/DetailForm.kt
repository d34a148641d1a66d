/*
 * Builds the scrolling detail form for one rental listing and handles the in-place edits launched
 * from it. `create` clears `list`, appends element sections in a fixed order and hands them to
 * `form.replaceElements`, so every rebuild replaces the whole form. Section "编辑" buttons pass data
 * out through `OnEditListener`. The status, style, department, lender and remark editors instead
 * call `HouseDetailApi` directly inside `loading`, then update their own element. Those calls read
 * the ids in `HouseModel`, and the index and scroll helpers look elements up by tag, so they only
 * give meaningful positions after `create` has run.
 */
package com.brarato.modules.house.detail.form

import android.app.Activity
import android.text.SpannableStringBuilder
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.yfbx.adapter.adapter
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.utils.NumberUtils
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.SinglePicker
import com.brarato.ext.RichText
import com.brarato.ext.dark
import com.brarato.ext.hasPermission
import com.brarato.ext.setCorner
import com.brarato.ext.setTintDrawable
import com.brarato.ext.setVisible
import com.brarato.ext.startForResult
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.TextAreaElement
import com.brarato.form.model.helpers.Condition
import com.brarato.modules.RemarkActivity
import com.brarato.modules.contract_tenant.element.EmployeeElement
import com.brarato.modules.filtermenu.data.HouseBizTypeEnum
import com.brarato.modules.house.detail.activity.DepartmentActivity
import com.brarato.modules.house.detail.api.HouseDetailApi
import com.brarato.modules.house.detail.bean.AddressInfo
import com.brarato.modules.house.detail.bean.HouseInfo
import com.brarato.modules.house.detail.bean.PriceInfo
import com.brarato.modules.house.detail.bean.PriceItem
import com.brarato.modules.house.detail.bean.RoomInfo
import com.brarato.modules.house.detail.bean.RoomLabel
import com.brarato.modules.house.detail.bean.TenantRes
import com.brarato.modules.house.detail.element.ExpandTextElement
import com.brarato.modules.house.detail.element.PriceElement
import com.brarato.modules.house.detail.element.TextGridElement
import com.brarato.modules.house.detail.model.HouseModel
import com.brarato.modules.house.service.entity.response.HouseTypeResponse
import com.brarato.service.entity.response.Employee
import com.brarato.ui.form.ActionElement
import com.brarato.ui.form.CopyElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.LabelElement
import com.brarato.ui.form.PairElement
import com.brarato.ui.form.RecyclerElement
import com.brarato.ui.form.TipElement
import com.brarato.ui.form.TitleElement
import com.brarato.ui.form.TxtElement
import com.brarato.ui.widget.filterBranch.DepartmentBean
import faraday.bridge.MediaChannel
import faraday.utils.FaradayMedia
import kotlinx.android.synthetic.main.item_room_img.*
import org.jetbrains.anko.internals.AnkoInternals
import retrofit2.create

/*
 * 房源详情表单
 */

class DetailForm(val context: FragmentActivity, private val recyclerView: RecyclerView, private val editListener: OnEditListener) {
    private var bizType: Int = 0
    /**
     * Last department id picked in this screen; while null, the department picker falls back to
     * the id stored on the house.
     */
    private var departmentId: Int? = null
    /**
     * Holds the current lender id; it is set from the house on each build and overwritten when a
     * new employee is chosen.
     */
    private var lendHouseUserId = 0
    internal val form = Form(context, recyclerView)
    /**
     * Scratch buffer the add* helpers append to; it is cleared at the start of each `create` and
     * then handed whole to the form.
     */
    private val list = ArrayList<Element<*>>()
    /**
     * Guards `scrollToRemark` so the jump to the remark happens only once per instance.
     */
    private var firstScrollToRemark = true

    /**
     * Lazily built so the media grid keeps one adapter across rebuilds; `create` and
     * `refreshMedia` only swap its data.
     */
    private val mediaAdapter by lazy {
        adapter {
            addType<FaradayMedia>(R.layout.item_room_img) { helper, item ->
                val labelName = item["labelName"] as? String
                // A null or empty label shows "未知".
                val name = if (labelName.isNullOrEmpty()) "未知" else labelName
                // The cover badge shows only when the item's `isCover` entry equals the Int 1; any
                // other value or type hides it.
                helper.room_cover.setVisible(item["isCover"] == 1)
                helper.room_name.setVisible(item.isImage)
                helper.playBtn.setVisible(item.isVideo)
                helper.room_img.setCorner(2f)
                item.loadTo(helper.room_img)
                helper.room_name.text = name

                helper.itemView.setOnClickListener {
                    // Every media item now in the adapter is passed to the preview, which opens at
                    // the tapped item's position.
                    val medias = data.filterIsInstance<FaradayMedia>()
                    MediaChannel.previewImage(context, medias, helper.adapterPosition)
                }
            }
        }
    }

    fun create(bizType: Int, data: HouseModel.DetailData) {
        this.bizType = bizType
        // With no detail the form is left untouched, keeping whatever the previous build showed.
        val detail = data.detail ?: return
        list.clear()
        list.add(TxtElement(detail.houseBasicInfo.houseInfoStr ?: "")
                .setSingleLine(true).setTextSize(18f).setTextColor(R.color.fontDark)
                .setHeight { ViewGroup.LayoutParams.WRAP_CONTENT })
        ContextCompat.getDrawable(context, R.drawable.ic_edit_accent)?.setTintDrawable()
        // The edit icon is hidden for building rentals or when the user lacks SPACE_E, but the
        // action handler is attached in every case.
        list.add(ActionElement("address").action { editListener.editAddress(detail.houseBasicInfo) }
                .setColor(R.color.fontLight, R.color.fontLight)
                .drawableEnd(if (HouseModel.isBuildingRent || !hasEditPermission()) 0 else R.drawable.ic_edit_accent)
                .setTitle(detail.houseBasicInfo.address ?: "")
                .setHeight { ViewGroup.LayoutParams.WRAP_CONTENT }.setDecoration(false))
        // 合租
        if (HouseModel.isRoomRent) {
            val infos = detail.roomSerialInfos
            // `first` throws if no serial entry matches `HouseModel.roomId`, so shared-rent data
            // must contain the current room.
            val label = infos.first { it.roomId == HouseModel.roomId }
            list.add(LabelElement<RoomLabel>("").setOptions(infos)
                    .setOptionToString { it.serialNum }.setValue(label).valueChange { editListener.changeRoom(it.value!!) })
        } else {
            list.add(DividerElement.space(16f))
        }
        // 图片
        mediaAdapter.setNewData(detail.medias)
        list.add(DividerElement.gap())
        // The count in the title comes from `imagesInfos`, not from the media list just set.
        list.add(titleElement("图片(${detail.imagesInfos.size})") {
            val list = mediaAdapter.data.filterIsInstance<FaradayMedia>()
            editListener.editMedias(list)
        })
        list.add(RecyclerElement(mediaAdapter))
        // 租金信息
        addFeeElements(detail.houseRentPriceInfo)
        // Exactly one of the room, house or building sections is added; any other `bizType` skips
        // all three.
        if (bizType == HouseBizTypeEnum.ROOM.typeId) {
            addRoomElements(detail.singleRoomInfo, detail.houseInfo)
        } else if (bizType == HouseBizTypeEnum.HOUSE.typeId) {
            addHouseElements(detail.houseInfo)
        } else if (bizType == HouseBizTypeEnum.BUILDING.typeId) {
            addBuildingElements(detail.houseInfo, data.houseStyles)
        }
        addTenantElements(detail.houseSource)
        // 部门信息
        list.add(DividerElement.gap())
        list.add(department(detail.houseInfo))
        list.add(lendHouseUser(detail.houseInfo))
        // The serial-number row is added only when the house has a serial number.
        detail.houseInfo.houseSerialNo?.let {
            list.add(houseNum(it))
        }
        list.add(DividerElement.bottom())
        form.replaceElements(list)
    }

    private fun addFeeElements(price: PriceInfo) {
        list.add(DividerElement.gap())
        list.add(titleElement("租金信息") { editListener.editRent(price) })
        list.add(PairElement.info("押金方式：", price.depositTypeStr))
        // The explicit deposit amount is shown only when `depositType` equals 99.
        if (price.depositType == 99) {
            list.add(PairElement.info("押金：", "¥" + NumberUtils.formatNum(price.deposit)))
        }
        list.add(PairElement.info("租期范围：", price.rentRange))
        list.add(PairElement.info("支付时间：", price.payTiming))
        list.add(TipElement("tip").setOverScreen(false).setTitle("以上信息仅限于租客发起签约").setDecoration(true))

        // Records the size before the payment rows so the code below can tell whether any were
        // added.
        val oldSeq = list.size

        // Cycles are added in the fixed order 1, 2, 3, 6, 12 months, whatever order the server
        // list uses. For each length only the first enabled entry is shown.
        val longRent = price.longTermRentInfoList
        longRent.find { it.enable && it.months == 1 }?.let {
            list.add(priceElement("月付", it))
        }
        longRent.find { it.enable && it.months == 2 }?.let {
            list.add(priceElement("双月付", it))
        }
        longRent.find { it.enable && it.months == 3 }?.let {
            list.add(priceElement("季付", it))
        }
        longRent.find { it.enable && it.months == 6 }?.let {
            list.add(priceElement("半年付", it))
        }
        longRent.find { it.enable && it.months == 12 }?.let {
            list.add(priceElement("年付", it))
        }
        // The short-term block appears only when that info exists and is enabled.
        price.shortTermRentInfo?.let {
            if (it.enable) {
                list.add(DividerElement.space(20f))
                list.add(TxtElement("短租").setTextColor(R.color.fontDark).setBold(true))
                list.add(DividerElement.space(4f))
                list.add(TextGridElement<Pair<String, String>>("shortRent").setDisplayText { it.toSpan() }.setValue(it.getPairs()))
                list.add(DividerElement.space(10f))
            }
        }
        // 没有添加任何付款方式时，去掉最后一项的分割线
        if (list.size == oldSeq) {
            list.last().setDecoration(false)
        }
        list.add(DividerElement.space(16f))
    }

    private fun priceElement(title: String, item: PriceItem): Element<*> {
        // The explicit `Element<PriceItem>` type fixes the generic type before widening to
        // `Element<*>`.
        val element: Element<PriceItem> = PriceElement(title).setValue(item).setTitle(title)
        return element
    }

    private fun addRoomElements(room: RoomInfo, house: HouseInfo) {
        list.add(DividerElement.gap())
        list.add(titleElement("房间信息") { editListener.editRoom(room) })
        list.add(decorate(room.decorateStatus))
        list.add(DividerElement.space(16f))
        // Each pair is drawn as "key：value" with the value darkened, via `toSpan`.
        list.add(TextGridElement<Pair<String, String>>("roomInfo").setDisplayText { it.toSpan() }.setValue(room.roomInfo))

        list.add(PairElement.info("房间特色：", getField(room.specials?.totalName)))
        list.add(PairElement.info("房间配备：", getField(room.amenities?.totalName)))
        list.add(ExpandTextElement("roomDesc").setValue(getField(room.desc)).setTitle("房间描述："))
        // 房源备注
        list.add(DividerElement.gap())
        // A room remark passes bizType 2 with its room id. The house and building variants below
        // pass 1 and 3 with room id 0.
        list.add(getRemarkElement(house.houseId, room.roomId, 2, house.notes))
        // 房屋信息
        list.add(DividerElement.gap())
        list.add(titleElement("房屋信息") { editListener.editHouse(house) })
        list.add(TextGridElement<Pair<String, String>>("houseInfo").setDisplayText { it.toSpan() }.setValue(house.roomInfo))
        list.add(PairElement.info("房屋配备：", getField(house.amenities?.totalName)))
        list.add(ExpandTextElement("houseDesc").setValue(getField(house.desc)).setTitle("房屋描述："))
        list.add(DividerElement.gap())
    }

    private fun addHouseElements(house: HouseInfo) {
        list.add(DividerElement.gap())
        list.add(titleElement("房屋信息") { editListener.editHouse(house) })
        list.add(decorate(house.decorateStatus))
        list.add(DividerElement.space(16f))
        list.add(TextGridElement<Pair<String, String>>("houseInfo").setDisplayText { it.toSpan() }.setValue(house.aptInfo))
        list.add(PairElement.info("房屋特色：", getField(house.specials?.totalName)))
        list.add(PairElement.info("房屋配备：", getField(house.amenities?.totalName)))
        list.add(ExpandTextElement("houseDesc").setValue(getField(house.desc)).setTitle("房屋描述："))
        list.add(DividerElement.gap())
        list.add(getRemarkElement(house.houseId, 0, 1, house.notes))
        list.add(DividerElement.gap())
    }

    private fun addBuildingElements(house: HouseInfo, houseStyles: List<HouseTypeResponse>?) {
        list.add(DividerElement.gap())
        list.add(titleElement("房间信息") { editListener.editBuilding(house) })
        val styles = houseStyles ?: ArrayList()
        // A missing style id becomes 0, which `houseStyle` then searches for like any other id.
        list.add(houseStyle(styles, house.styleId ?: 0))
        list.add(decorate(house.decorateStatus))
        list.add(DividerElement.space(16f))
        list.add(TextGridElement<Pair<String, String>>("houseInfo").setDisplayText { it.toSpan() }.setValue(house.bldInfo))
        list.add(PairElement.info("房间特色：", getField(house.specials?.totalName)))
        list.add(PairElement.info("房间配备：", getField(house.amenities?.totalName)))
        list.add(ExpandTextElement("roomDesc").setValue(getField(house.desc)).setTitle("房间描述："))
        list.add(DividerElement.gap())
        list.add(getRemarkElement(house.houseId, 0, 3, house.notes))
        list.add(DividerElement.gap())
    }

    private fun getRemarkElement(houseId: Int, roomId: Int, bizType: Int, remark: String?): Element<*> {
        // The remark area is disabled for typing; `onAction` opens a separate editor screen
        // instead.
        val element = TextAreaElement.createInstance("remark")
                .setMinLine(1).setSubText("编辑").setSubTextColor(ThemeCache.primary)
                .setDrawableStart(R.drawable.icon_node_bar)
        element.setValue(remark)
        element.setTitle("房源备注")
        element.disable(true)
        element.onAction {
            // 弹出编辑界面
            editRemark(houseId, roomId, bizType, element)
        }
        return element
    }

    private fun editRemark(houseId: Int, roomId: Int, bizType: Int, element: TextAreaElement) {
        // The current element value is passed in so the editor opens with the existing text.
        val intent = AnkoInternals.createIntent(context, RemarkActivity::class.java,
                arrayOf("title" to "房间备注", "remark" to element.value, "hint" to "请输入您的备注..."))
        context.startForResult(intent) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK && data != null) {
                data.getStringExtra("remark")?.let { notes ->
                    loading(context) {
                        val map = mutableMapOf(
                                "houseId" to houseId, "roomId" to roomId,
                                "bizType" to bizType, "notes" to notes)
                        // The message and new value are applied only after the request call
                        // returns, inside the same `loading` block.
                        Net.jsonRetrofit.create<HouseDetailApi>().changeRemark(map)
                        showMsg("修改成功")
                        // 手动改变数据
                        val textAreaElement = form.getElementByTag("remark") as? TextAreaElement
                        textAreaElement?.setValue(notes)
                    }
                }
            }
        }
    }

    /**
     * Each field falls back to "-" when the tenant or the field is missing, so a null tenant still
     * produces the full block.
     */
    private fun addTenantElements(tenant: TenantRes?) {
        list.add(titleElement("租客资源") { editListener.editTenant(tenant) })
        list.add(PairElement.info("网络名称：", getField(tenant?.wifiName)))
        list.add(PairElement.info("网络密码：", getField(tenant?.wifiPassword)))
        list.add(DividerElement.space(16f))
        list.add(DividerElement.line())
        list.add(DividerElement.space(16f))
        list.add(PairElement.info("水户号：", getField(tenant?.shuiNumber)))
        list.add(PairElement.info("电户号：", getField(tenant?.dianNumber)))
        list.add(PairElement.info("煤户号：", getField(tenant?.meiNumber)))
        list.add(DividerElement.space(16f))

    }

    private fun houseStyle(styles: List<HouseTypeResponse>, styleId: Int): Element<*> {
        val style = styles.find { it.id == styleId }
        // When no style matches, the picker opens at index 0 and the element shows a null name.
        val index = style?.let { styles.indexOf(it) } ?: 0
        val element: Element<String> = ActionElement("houseStyle")
                .action {
                    SinglePicker(context, styles).setSelection(index)
                            .show { _, item -> editHouseStyle(item, it) }
                }.setValue(style?.name).setTitle("房型名称")
                .disable(Condition { !hasEditPermission() })
        return element
    }

    /**
     * The style is changed through `HouseModel.houseId`, not an id passed in from the element.
     */
    private fun editHouseStyle(item: HouseTypeResponse, element: ActionElement) {
        loading(context) {
            Net.jsonRetrofit.create<HouseDetailApi>()
                    .putHouseStyle(HouseModel.houseId, item.id)
            showMsg("修改成功")
            element.setValue(item.name)
        }
    }

    private fun decorate(status: Int): Element<*> {
        val element: Element<String> = ActionElement("decorate")
                .action {
                    // `status` is used directly as the picker index. 0 selects "可出租" and 1 "配置中";
                    // the label below treats every nonzero status as "配置中".
                    SinglePicker(context, listOf("可出租", "配置中")).setSelection(status)
                            .show { data, str -> editStatus(data, str, it) }
                }.setValue(if (status == 0) "可出租" else "配置中").setTitle("经营状态")
                .disable(Condition { !hasEditPermission() })
        return element
    }

    /**
     * `status` is the index chosen in the picker, sent as the "decorate" value, and `statusStr` is
     * its label.
     */
    private fun editStatus(status: Int, statusStr: String, element: ActionElement) {
        loading(context) {
            val map = mapOf("decorate" to status)
            // Shared rentals update the room by `HouseModel.roomId`; every other kind updates the
            // house by `HouseModel.houseId`.
            if (HouseModel.isRoomRent) {
                Net.jsonRetrofit.create<HouseDetailApi>()
                        .decorateRoom(HouseModel.roomId, map)
            } else {
                Net.jsonRetrofit.create<HouseDetailApi>()
                        .decorateHouse(HouseModel.houseId, map)
            }
            showMsg("修改成功")
            element.setValue(statusStr)
        }
    }

    /**
     * Compares the displayed label, so it reflects a status change made in this screen once the
     * request has finished.
     */
    fun isDecorating(): Boolean {
        return (form.getElementByTag("decorate") as? ActionElement)
                ?.value == "配置中"
    }

    private fun department(house: HouseInfo): Element<*> {
        val departmentName = house.departmentName ?: "请选择"
        val element: Element<String> = ActionElement("department")
                .action { departmentAction(element = it, house = house) }
                .setTitle("所属部门").setValue(departmentName)
                .disable(Condition { !hasEditPermission() })
        return element
    }

    /**
     * Picks the id used to preselect in the department screen.
     */
    private fun departmentAction(element: ActionElement, house: HouseInfo) {
        var id = departmentId
        // Priority is the id chosen earlier in this screen, then a nonzero `liableUserId`, then
        // `departmentId`. For example, with `liableUserId` null (treated as 0) and `departmentId`
        // 7, id is 7.
        if (id == null) {
            if ((house.liableUserId ?: 0) == 0) {
                id = house.departmentId
            } else {
                id = house.liableUserId
            }
        }
        val intent = AnkoInternals.createIntent(context, DepartmentActivity::class.java, arrayOf("departmentId" to id))
        context.startForResult(intent) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK && data != null) {
                val result = data.getSerializableExtra("result") as? DepartmentBean
                // The pick is remembered before the request is made, so reopening the picker
                // preselects it.
                departmentId = result?.originId?.toInt()
                editDepartment(result, element)
            }
        }
    }

    /**
     * A result id starting with "U" is a responsible user; any other result, including null, is
     * saved as a department.
     */
    private fun editDepartment(result: DepartmentBean?, element: ActionElement) {
        loading(context) {
            val map = mutableMapOf<String, Any>()
            map["houseId"] = HouseModel.houseId
            val id = result?.id
            // For a department, the user id is sent as 0, and a null result sends 0 for both the
            // department and its router.
            if (result == null || id == null || !id.startsWith("U")) {
                map["liableUserId"] = 0
                map["departmentId"] = result?.originId ?: 0
                map["departmentRouter"] = result?.reserve1 ?: 0
            } else {
                // For a user, the department id is sent as 0 and the router is `reserve1` with its
                // last "-" segment removed, so "1-4-9" gives "1-4". The path must contain a "-"
                // for `substring` to succeed.
                map["liableUserId"] = result.originId
                map["departmentId"] = 0
                val path = result.reserve1
                val pre = path.substring(0, path.lastIndexOf("-"))
                map["departmentRouter"] = pre
            }
            Net.jsonRetrofit.create<HouseDetailApi>().department(map)
            showMsg("修改成功")
            // A null result shows a null name in the element.
            element.setValue(result?.name)
        }
    }

    private fun lendHouseUser(house: HouseInfo): EmployeeElement {
        val element = EmployeeElement()
        lendHouseUserId = house.lendHouseUserId
        element.setTitle("出房管家")
        // Stays null when the stored lender is not among the element's employees.
        element.setValue(element.employees.find { it.employeeId == lendHouseUserId })
        element.disable(Condition { !hasEditPermission() })
        element.valueChange { updateHouseManager(it.value) }
        return element
    }

    private fun updateHouseManager(employee: Employee?) {
        // Clearing the selection sends no request and keeps the previous id.
        if (employee == null) return
        // The id is updated before the request and is kept even if the call does not succeed.
        lendHouseUserId = employee.employeeId
        loading(context) {
            Net.jsonRetrofit.create<HouseDetailApi>().houseLender(
                    mutableMapOf("houseId" to HouseModel.houseId, "lendHouseUserId" to lendHouseUserId))
            showMsg("修改成功")
        }
    }

    private fun houseNum(houseNum: String): Element<*> {
        return CopyElement("houseNum")
                .setTitle("房源流水号")
                .setValue(houseNum)
    }

    /**
     * 一个标题加一个编辑按钮的元素
     */
    private fun titleElement(title: String, callback: () -> Unit): TitleElement {
        // Without edit permission the title is shown without the "编辑" sub-action, so the callback
        // can never fire.
        val element = TitleElement(title)
        if (hasEditPermission()) {
            element.setSubText("编辑").setOnSubAction(callback)
        }
        return element
    }

    /**
     * 是否有编辑权限
     */
    private fun hasEditPermission(): Boolean {
        return hasPermission("SPACE_E")
    }

    private fun getField(field: String?): String {
        // Both null and "" become "-", giving empty fields a visible placeholder.
        if (field.isNullOrEmpty()) {
            return "-"
        }
        return field
    }

    private fun Pair<String, String>.toSpan(): CharSequence {
        // Joins key and value with a full-width colon and darkens only the value.
        return RichText(first, "：", second.dark)
    }

    fun priceIndex(): Int {
        // Looks up the section by its title text, so it depends on the titles used in `create`.
        return form.elementPosition("租金信息")
    }

    /**
     * Room and building sections both use this title, so either one is found.
     */
    fun roomIndex(): Int {
        return form.elementPosition("房间信息")
    }

    fun houseIndex(): Int {
        return form.elementPosition("房屋信息")
    }

    /**
     * Later calls do nothing, so a user who scrolls away is not pulled back.
     */
    fun scrollToRemark() {
        if (firstScrollToRemark) {
            val position = form.elementPosition("remark")
            recyclerView.scrollToPosition(position)
            firstScrollToRemark = false
        }
    }

    /**
     * 刷新媒体文件
     */
    fun refreshMedia(data: List<FaradayMedia>) {
        // Updates only the grid's contents; the image count in the section title stays at the
        // value from the last `create`.
        mediaAdapter.setNewData(data)
    }

    /**
     * Receives the section edit requests. Each method gets the data object that its section was
     * built from.
     */
    interface OnEditListener {
        fun editAddress(address: AddressInfo)
        fun changeRoom(label: RoomLabel)
        fun editMedias(medias: List<FaradayMedia>)
        fun editRent(priceInfo: PriceInfo)
        fun editRoom(singleRoomInfo: RoomInfo)
        fun editHouse(house: HouseInfo)
        fun editBuilding(house: HouseInfo)
        fun editTenant(tenant: TenantRes?)
    }
}
