package com.brarato.modules.meter.ui.activity

import android.os.Bundle
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.brarato.base.net.Net
import com.brarato.base.utils.Bus
import com.brarato.enumpackage.DeviceTypeEnum
import com.brarato.modules.filtermenu.data.HouseBizTypeEnum
import com.brarato.modules.meter.service.SearchEvent
import com.brarato.modules.meter.service.api.DeviceService
import com.brarato.modules.meter.ui.fragment.DeviceListFragment
import com.brarato.modules.meter.ui.widget.popupwindow.PopDeviceType
import kotlinx.android.synthetic.main.fragment_viewpager_layout.*

/**
 * 智能设备: the estates with devices on the left, the locks and the meters of the picked estate on
 * the right, one tab a kind; the filter button opens the filters of the shown kind.
 */
class DeviceManageActivity : BaseEstateListActivity() {

    private val types = DeviceTypeEnum.values()

    override fun setViewpagerTitleDataList() = arrayListOf("门锁", "电表", "冷水表", "热水表")

    override fun createRightFragments(): List<Fragment> =
        types.map { type -> DeviceListFragment().apply { arguments = bundleOf("type" to type) } }

    override fun setEstatesObservable() = Net.createRx<DeviceService>().getEstates(houseBizTypeEnum.typeId)

    override fun setHouseCountObservable() = Net.createRx<DeviceService>().getHouseCount()

    override fun setSearchHint() = "搜索房源地址/设备编号"

    override fun toSearchBySearchKey(key: String) = Bus.send(SearchEvent(key))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        filterBtn.setOnClickListener {
            PopDeviceType(this, types[mViewPager.currentItem])
                .create(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .showAsDropDown(magicIndicator)
        }
    }

    /** The first title's type is the one shown; its estates load. */
    override fun setTitles(titleNames: ArrayList<String>) {
        super.setTitles(titleNames)
        houseBizTypeEnum = HouseBizTypeEnum.values().firstOrNull { it.typeName == titleNames.first() } ?: HouseBizTypeEnum.ROOM
        mPresenter.getEstates(setEstatesObservable(), houseBizTypeEnum)
    }
}
