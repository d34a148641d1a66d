/*
 * Loads one kind of device list from DeviceService, chosen by the DeviceTypeEnum in the fragment
 * arguments, and shows it as a flat list with group headers. The server groups devices by type;
 * getBaseDataResponse copies each group's name, id and count onto its children,
 * getObservableResponseList flattens the groups, and MeterDecoration reads the copied fields back
 * to draw headers. Bus events received between onStart and onStop rewrite filter keys in the
 * shared requestMap and reload through getFirstContent. Child-view taps and reload callbacks go
 * through DeviceListPresenter, which lives from onCreateView to onDestroyView.
 */
package com.brarato.modules.meter.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.printer.R
import com.brarato.base.net.Net
import com.brarato.base.utils.Bus
import com.brarato.base.utils.EmptyUtils
import com.brarato.base.utils.registerInBus
import com.brarato.enumpackage.DeviceTypeEnum
import com.brarato.modules.meter.service.ConnectEvent
import com.brarato.modules.meter.service.DeviceState
import com.brarato.modules.meter.service.ElecEvent
import com.brarato.modules.meter.service.LowPowerEvent
import com.brarato.modules.meter.service.SearchEvent
import com.brarato.modules.meter.service.WaterEvent
import com.brarato.modules.meter.service.WaterHotEvent
import com.brarato.modules.meter.service.api.DeviceService
import com.brarato.modules.meter.service.entity.DeviceListResponse
import com.brarato.modules.meter.service.presenter.DeviceListPresenter
import com.brarato.modules.meter.service.presenter.view.DeviceListView
import com.brarato.modules.meter.ui.adapter.DeviceTypeListAdapter
import com.brarato.modules.meter.ui.adapter.MeterDecoration
import com.brarato.ui.adapter.decoration.DecorationCallback

import io.reactivex.Observable

/**
 * Lists devices of one type (lock, electric, water, hot water), grouped by type,
 * with filters driven by bus events.
 */
class DeviceListFragment : BaseListByEstateFragment<DeviceListResponse, DeviceListResponse.DataBean.ChildListBean>(), DeviceListView {
    /**
     * Whole-row clicks do nothing; taps are handled per child view in getContentAdapter instead.
     */
    override fun onItemClickListener(adapter: BaseQuickAdapter<DeviceListResponse.DataBean.ChildListBean, BaseViewHolder>, view: View, position: Int) = Unit

    /**
     * Read once from the "type" argument; null when the argument is missing or not a
     * DeviceTypeEnum, in which case getContentObservable returns null and every child gets a null
     * deviceTypeEnum.
     */
    private val mDeviceTypeEnum by lazy {
        arguments?.getSerializable("type") as? DeviceTypeEnum
    }

    private lateinit var mDeviceListPresent: DeviceListPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Created and attached before super.onCreateView runs, so the presenter already exists if
        // base-class setup triggers a load or a click.
        mDeviceListPresent = DeviceListPresenter(context, this, this)
        mDeviceListPresent.attach(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Each branch calls the service method for its device type and tags the children through
     * getBaseDataResponse before the list reaches the base class.
     */
    override fun getContentObservable(map: MutableMap<String, Any>): Observable<DeviceListResponse>? {
        mDeviceTypeEnum?.let {
            when (it) {
                DeviceTypeEnum.DEVICE_TYPE_LOCK ->
                    return Net.rxRetrofit
                        .create(DeviceService::class.java)
                        .getLocks(map)
                        .map { c -> getBaseDataResponse(c) }

                DeviceTypeEnum.DEVICE_TYPE_ELECTRIC ->
                    return Net.rxRetrofit
                        .create(DeviceService::class.java)
                        .getEleMeters(map)
                        .map { c -> getBaseDataResponse(c) }

                DeviceTypeEnum.DEVICE_TYPE_WATER ->
                    return Net.rxRetrofit
                        .create(DeviceService::class.java)
                        .getWaterMeters(map)
                        .map { c -> getBaseDataResponse(c) }

                DeviceTypeEnum.DEVICE_TYPE_HOT_WATER ->
                    return Net.rxRetrofit
                        .create(DeviceService::class.java)
                        .getWaterHotMeters(map)
                        .map { c -> getBaseDataResponse(c) }
            }

        }
        // Reached only when mDeviceTypeEnum is null or no branch returns.
        return null
    }

    /**
     * Mutates the response in place and returns the same object; map is used only for its side
     * effects, and its result lists are discarded.
     */
    private fun getBaseDataResponse(response: DeviceListResponse): DeviceListResponse {
        // Skips tagging when data is empty, so an empty response passes through unchanged.
        if (EmptyUtils.isNotEmpty(response.data)) {
            response.data.map {
                // Example: a group with id 3, count 5 and a given fullName gives each of its
                // children typeId 3, typeCounts 5 and that name, so each row carries its own
                // header data once the groups are flattened.
                it.childList.map { c ->
                    c.typeName = it.fullName
                    c.typeId = it.id
                    c.typeCounts = it.count
                    c.deviceTypeEnum = mDeviceTypeEnum
                }
            }
        }
        return response
    }

    /**
     * Concatenates the children of all groups in server order, so rows of one type stay
     * contiguous, which the group decoration relies on to draw one header per run of equal typeId.
     */
    override fun getObservableResponseList(t: DeviceListResponse): List<DeviceListResponse.DataBean.ChildListBean> {
        val list = ArrayList<DeviceListResponse.DataBean.ChildListBean>()
        t.data.forEach {
            list.addAll(it.childList)
        }
        return list
    }

    override fun getContentAdapter(): BaseQuickAdapter<DeviceListResponse.DataBean.ChildListBean, BaseViewHolder> {
        return DeviceTypeListAdapter().apply {
            setOnItemChildClickListener { _, view, i ->
                val bean = data[i]
                // Only a non-null bean is acted on; the view id decides whether the content area
                // or one of the two right-menu entries was tapped.
                bean?.let {
                    when (view.id) {
                        R.id.content -> {
                            //物业设备 点击整体设备详情
                            itemContentClick(bean)
                        }
                        com.brarato.hangzhu1.R.id.right_menu_first -> {
                            //物业设备 右侧菜单第一项点击事件
                            itemRightMenuClick(bean, true)
                        }
                        com.brarato.R.id.right_menu_second -> {
                            //物业设备 右侧菜单第二项点击事件
                            itemRightMenuClick(bean, false)
                        }
                    }
                }
            }
        }
    }

    internal fun itemContentClick(bean: DeviceListResponse.DataBean.ChildListBean) {
        mDeviceListPresent.onItemContentClick(bean, mDeviceTypeEnum)
    }

    /**
     * Passes the fragment's device type along, so the presenter can pick the action for that kind
     * of device.
     */
    internal fun itemRightMenuClick(bean: DeviceListResponse.DataBean.ChildListBean, isRightMenuFirst: Boolean) {
        mDeviceListPresent.onItemRightMenuClick(bean, mDeviceTypeEnum, isRightMenuFirst)
    }

    override fun initRecyclerView() {
        super.initRecyclerView()
        // Runs after super.initRecyclerView so the adapter exists; view must already be created
        // here or the !! throws.
        view!!.findViewById<RecyclerView>(com.brarato.R.id.recyclerView).addItemDecoration(
            MeterDecoration(
                context, object : DecorationCallback {
                    // Positions that share a typeId form one group; an empty adapter yields 0
                    // instead of indexing into empty data.
                    override fun getGroupId(position: Int): Int {
                        return if (baseQuickAdapter.data.isNullOrEmpty().not())
                            baseQuickAdapter.data[position].typeId
                        else 0
                    }

                    // Header title is the group's fullName copied in getBaseDataResponse; a null
                    // name or an empty list gives an empty string.
                    override fun getGroupFirstLine(position: Int): String {
                        return if (baseQuickAdapter.data.isNullOrEmpty()) "" else baseQuickAdapter.data[position].typeName
                            ?: ""
                    }

                    // Example: typeCounts 5 produces "5个", the count followed by that suffix.
                    override fun getGroupFirstLineCount(position: Int): String {
                        return if (baseQuickAdapter.data.isNullOrEmpty()) "" else baseQuickAdapter.data[position].typeCounts.toString() + "个"
                    }
                }
            )
        )
    }

    override fun onStart() {
        super.onStart()
        // Subscriptions are made on every start and dropped in onStop, so the pairing keeps only
        // one set of them alive at a time.
        registerInBus()
    }

    private fun registerInBus() {
        // Stores the search text under "searchKey" and reloads; errors go to an empty handler and
        // are ignored.
        Bus.bus.ofType(SearchEvent::class.java)
            .subscribe(
                {
                    requestMap["searchKey"] = it.string
                    getFirstContent()
                },
                {}
            ).also { registerInBus(it, this) }

        Bus.bus.ofType(ConnectEvent::class.java)
            .subscribe(
                {
                    when (it.state) {
                        // ALL drops the "onoffline" key so no connection filter is sent; ON and
                        // OFF set it to 1 and 2.
                        DeviceState.ALL -> requestMap.remove("onoffline")
                        DeviceState.ON -> requestMap["onoffline"] = 1
                        DeviceState.OFF -> requestMap["onoffline"] = 2
                    }
                    getFirstContent()
                },
                {}
            ).also { registerInBus(it, this) }

        Bus.bus.ofType(ElecEvent::class.java)
            .subscribe(
                {
                    // Electric, water and hot-water events all write the same "tripState" key with
                    // the same mapping, so the last of them received sets the filter.
                    when (it.state) {
                        DeviceState.ALL -> requestMap.remove("tripState")
                        DeviceState.ON -> requestMap["tripState"] = 1
                        DeviceState.OFF -> requestMap["tripState"] = 2
                    }
                    getFirstContent()
                },
                {}
            ).also { registerInBus(it, this) }

        Bus.bus.ofType(WaterEvent::class.java)
            .subscribe(
                {
                    when (it.state) {
                        DeviceState.ALL -> requestMap.remove("tripState")
                        DeviceState.ON -> requestMap["tripState"] = 1
                        DeviceState.OFF -> requestMap["tripState"] = 2
                    }
                    getFirstContent()
                },
                {}
            ).also { registerInBus(it, this) }

        Bus.bus.ofType(WaterHotEvent::class.java)
            .subscribe(
                {
                    when (it.state) {
                        DeviceState.ALL -> requestMap.remove("tripState")
                        DeviceState.ON -> requestMap["tripState"] = 1
                        DeviceState.OFF -> requestMap["tripState"] = 2
                    }
                    getFirstContent()
                },
                {}
            ).also { registerInBus(it, this) }

        Bus.bus.ofType(LowPowerEvent::class.java)
            .subscribe(
                {
                    // The mapping is reversed compared with the other filters: ON sets "lowPower"
                    // to 2 and OFF sets it to 1.
                    when (it.state) {
                        DeviceState.ALL -> requestMap.remove("lowPower")
                        DeviceState.ON -> requestMap["lowPower"] = 2
                        DeviceState.OFF -> requestMap["lowPower"] = 1
                    }
                    getFirstContent()
                },
                {}
            ).also { registerInBus(it, this) }
    }

    override fun onStop() {
        super.onStop()
        // Undoes the subscriptions made in onStart, so events arriving while stopped leave
        // requestMap unchanged.
        Bus.unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends the presenter pairing begun in onCreateView; a new view creates and attaches a
        // fresh presenter.
        mDeviceListPresent.detach()
    }

    /**
     * Called by the presenter after an item action succeeds; the list is reloaded so rows show the
     * new state.
     */
    override fun notifyLockItemSuccess() {
        getFirstContent()
    }

    override fun notifyWaterItemSuccess() {
        getFirstContent()
    }

    override fun notifyEleItemSuccess() {
        getFirstContent()
    }

    /**
     * Tells the base list to add its default decoration as well as the MeterDecoration added in
     * initRecyclerView.
     */
    override fun addDefaultDecoration(): Boolean {
        return true
    }
}
