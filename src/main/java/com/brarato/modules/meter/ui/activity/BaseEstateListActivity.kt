/*
 * Hosts a two-pane estate screen: a left RecyclerView drawer lists estates for the current
 * business type, and a right ViewPager shows fragments from the subclass, with tabs from a
 * MagicIndicator. onCreate builds both panes and then asks the presenter for house counts. The
 * presenter calls back into this view: showType* methods build the title tabs, and
 * showSlideAdapter*Data methods fill the drawer. Choosing a drawer entry, by tap or by the
 * automatic first-entry selection after a load, stores the position for that type and posts an
 * EstateClickEvent on Bus. Subclasses supply the titles, fragments, request observables and search
 * handling.
 */
package com.brarato.modules.meter.ui.activity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.billy.android.swipe.SmartSwipeRefresh
import com.brarato.R
import com.brarato.base.ui.BaseMvpActivity
import com.brarato.base.utils.Bus
import com.brarato.ext.bindMagicIndicator
import com.brarato.modules.filtermenu.data.HouseBizTypeEnum
import com.brarato.modules.meter.service.EstateClickEvent
import com.brarato.modules.meter.service.presenter.BaseEstateListPresenter
import com.brarato.modules.meter.service.presenter.view.EstateListView
import com.brarato.modules.meter.ui.adapter.SlideAdapter
import com.brarato.modules.meter.ui.adapter.SlideTypeBean
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.HouseCountResponse
import com.brarato.service.entity.response.SlideContentResponse
import com.brarato.ui.adapter.decoration.CustomDividerDecoration
import com.brarato.ui.base.viewpager.ViewPagerAdapter
import com.brarato.utils.TitleBarHelper
import com.brarato.utils.pull
import io.reactivex.Observable
import kotlinx.android.synthetic.main.fragment_viewpager_layout.*

/**
 * 左侧是楼栋列表，右边是房源列表 的上层页
 */
abstract class BaseEstateListActivity : BaseMvpActivity<EstateListView, BaseEstateListPresenter>(), EstateListView {

    // Lazy, so the subclass list is built on first use in onCreate, and the same list then serves
    // both the fragment-count check and the indicator binding.
    private val titleData: ArrayList<String> by lazy { setViewpagerTitleDataList() }

    //设置ViewPager页面标题栏
    abstract fun setViewpagerTitleDataList(): ArrayList<String>

    // ViewPager的碎片数据
    abstract fun createRightFragments(): List<Fragment>

    /**
     * 设置获取房源接口数据所需的请求
     */
    abstract fun setEstatesObservable(): Observable<CommonResponse<SlideContentResponse>>

    /**
     * 获取房源数量数据的请求
     */
    abstract fun setHouseCountObservable(): Observable<HouseCountResponse>

    /**
     * 搜索帮助
     */
    open fun setSearchHint(): String? {
        // A null here passes no search hint on to TitleBarHelper.
        return null
    }

    /**
     * 点击搜索
     */
    abstract fun toSearchBySearchKey(key: String)

    // Set when pull is wired up in initLeftRecyclerView; onFinishFreshAndLoad uses it to stop the
    // refresh animation.
    private var refresh: SmartSwipeRefresh? = null

    /**
     * 处理当前的楼栋，房源选择, 主要用于刷新指定位置的数据
     */
    private var currentPositionHouse = 0
    private var currentPositionRoom = 0
    private var currentPositionBuilding = 0

    //设置Title的业务类型，合租，整租，独栋，
    protected var houseBizTypeEnum = HouseBizTypeEnum.ROOM


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLeftRecyclerView()
        initRightViewpager()
        //绑定和MagicIndicator顶部切换滑块联动
        mViewPager.bindMagicIndicator(context, magicIndicator, titleData)
        // Within this class, getEstates is called only from the pull callback and the title change
        // listener.
        mPresenter.getHouseCount(setHouseCountObservable())
    }

    override fun createPresenter(): BaseEstateListPresenter {
        return BaseEstateListPresenter(this, this)
    }

    private fun initLeftRecyclerView() {
        // Each pull asks the subclass for a fresh estates observable and passes the business type
        // selected at that moment.
        refresh = recyclerViewLeftDrawer.pull {
            mPresenter.getEstates(setEstatesObservable(), houseBizTypeEnum)
        }
        recyclerViewLeftDrawer.layoutManager = LinearLayoutManager(context)
        recyclerViewLeftDrawer.addItemDecoration(CustomDividerDecoration(showLastDivider = true))
    }

    private fun initRightViewpager() {
        val fragments: List<Fragment> = createRightFragments()
        // An empty title list hides the indicator and skips the length check; otherwise 3 titles
        // with 2 fragments throws while the activity is being created.
        if (titleData.isEmpty()) {
            magicIndicator.visibility = View.GONE
        } else if (fragments.size != titleData.size) {
            throw RuntimeException("title and fragments Length is not the same")
        }
        mViewPager.adapter = ViewPagerAdapter(supportFragmentManager, fragments)
        // Keeps up to 3 pages on each side of the current one alive, so fragments keep their state
        // when the user swipes between them.
        mViewPager.offscreenPageLimit = 3
    }

    private var slideAdapterHouse: SlideAdapter? = null
    private var slideAdapterRoom: SlideAdapter? = null
    private var slideAdapterBuilding: SlideAdapter? = null

    override fun showSlideAdapterHouseData(entity: CommonResponse<SlideContentResponse>) {
        setSlideData(HouseBizTypeEnum.HOUSE, entity)
    }

    override fun showSlideAdapterRoomData(entity: CommonResponse<SlideContentResponse>) {
        setSlideData(HouseBizTypeEnum.ROOM, entity)
    }

    override fun showSlideAdapterBuildingData(entity: CommonResponse<SlideContentResponse>) {
        setSlideData(HouseBizTypeEnum.BUILDING, entity)
    }

    /**
     * 楼栋列表
     */
    private fun setSlideData(bizType: HouseBizTypeEnum, entity: CommonResponse<SlideContentResponse>) {
        val data = entity.data

        // Sorts the response list in place by shortName, so the click listeners below index into
        // the sorted order.
        if (data.size > 1) {
            data.sortBy {
                it.shortName
            }
        }

        // HOUSE and ROOM get a synthetic "全部小区" entry at index 0 with only its name set; for
        // example, ROOM data [B, A] becomes [全部小区, A, B], while BUILDING data stays [A, B].
        if (bizType != HouseBizTypeEnum.BUILDING) {
            val slideContentResponse = SlideContentResponse()
            slideContentResponse.name = "全部小区"
            data.add(0, slideContentResponse)
        }
        val oldPosition = when (bizType) {
            HouseBizTypeEnum.HOUSE -> currentPositionHouse
            HouseBizTypeEnum.ROOM -> currentPositionRoom
            else -> currentPositionBuilding
        }

        // Each row's choice flag is true only at the position stored for this business type.
        val mutableList = data.mapIndexed { index, slideContentResponse ->
            SlideTypeBean(slideContentResponse.id, slideContentResponse.name, index == oldPosition)
        }

        // One adapter is kept per type so the changeToSlideAdapter methods can reattach it later
        // without a new request.
        when (bizType) {
            HouseBizTypeEnum.HOUSE -> {
                // Each load builds a fresh adapter for its type, and its click listener looks up
                // entries in the data list of that load.
                slideAdapterHouse = SlideAdapter(mutableList).also {
                        it.setOnItemClickListener { _, _, i ->
                            onDrawerItemClick(HouseBizTypeEnum.HOUSE, i, data[i])
                        }
                    }
                recyclerViewLeftDrawer.adapter = slideAdapterHouse
            }

            HouseBizTypeEnum.ROOM -> {
                slideAdapterRoom = SlideAdapter(mutableList).also {
                        it.setOnItemClickListener { _, _, i ->
                            onDrawerItemClick(HouseBizTypeEnum.ROOM, i, data[i])
                        }
                    }
                recyclerViewLeftDrawer.adapter = slideAdapterRoom
            }

            HouseBizTypeEnum.BUILDING -> {
                slideAdapterBuilding = SlideAdapter(mutableList).also {
                        it.setOnItemClickListener { _, _, i ->
                            onDrawerItemClick(HouseBizTypeEnum.BUILDING, i, data[i])
                        }
                    }
                recyclerViewLeftDrawer.adapter = slideAdapterBuilding
            }
            else -> {
            }
        }
        // Selects the first entry, which resets this type's stored position to 0 and posts an
        // event for it. Only BUILDING data can be empty here, and then no event is sent.
        if (data.isNotEmpty()) onDrawerItemClick(bizType, 0, data[0])
    }

    // The choice flags are updated on whichever SlideAdapter is attached at the time, which
    // setSlideData has just set to the adapter for bizType.
    private fun onDrawerItemClick(bizType: HouseBizTypeEnum, position: Int, entityData: SlideContentResponse) {
        when (bizType) {
            HouseBizTypeEnum.HOUSE -> currentPositionHouse = position
            HouseBizTypeEnum.ROOM -> currentPositionRoom = position
            HouseBizTypeEnum.BUILDING -> currentPositionBuilding = position
            else -> {
            }
        }

        (recyclerViewLeftDrawer.adapter as? SlideAdapter)?.data?.forEachIndexed { index, mutableItem ->
            mutableItem.choice = position == index
        }
        // Required because the choice flags are changed in place, and the adapter gets no notice
        // of that on its own.
        recyclerViewLeftDrawer.adapter?.notifyDataSetChanged()
        // Subscribers get the business type and the id of the chosen entry, which is the id left
        // unset on the "全部小区" entry.
        Bus.send(EstateClickEvent(bizType, entityData.id))
    }

    override fun onFinishFreshAndLoad() {
        refresh?.finished(true)
    }

    // Reattaches the cached HOUSE adapter without reloading. If that type has not loaded yet, this
    // sets the drawer adapter to null.
    override fun changeToSlideAdapter1() {
        recyclerViewLeftDrawer.adapter = slideAdapterHouse
    }

    override fun changeToSlideAdapter2() {
        recyclerViewLeftDrawer.adapter = slideAdapterRoom
    }

    override fun changeToSlideAdapter3() {
        recyclerViewLeftDrawer.adapter = slideAdapterBuilding
    }

    override fun buildView(): Int {
        return R.layout.fragment_viewpager_layout
    }


    /**
     * 设置标题
     */
    open fun setTitles(titleNames: ArrayList<String>) {
        // The title change listener first stores the new type and then reloads the drawer for it.
        // The trailing lambda handles a submitted search key.
        TitleBarHelper().setTitle(
            activity = this,
            titleBar = title_bar,
            titles = titleNames,
            titleChangeListener = {
                houseBizTypeEnum = it
                mPresenter.getEstates(setEstatesObservable(), houseBizTypeEnum)
            },
            searchHint = setSearchHint()
        ) {
            toSearchBySearchKey(it)
        }

    }

    override fun showTypeAll() {
        // Each showType* method sets only the tab labels; which labels show depends on which of
        // these methods the presenter calls.
        setTitles(arrayListOf("合租", "整租", "独栋"))
    }

    override fun showTypeAptRoom() {
        setTitles(arrayListOf("合租", "整租"))
    }

    override fun showTypeAptBuilding() {
        setTitles(arrayListOf("整租", "独栋"))
    }

    override fun showTypeRoomBuilding() {
        setTitles(arrayListOf("合租", "独栋"))
    }

    override fun showTypeRoom() {
        setTitles(arrayListOf("合租"))
    }

    override fun showTypeApt() {
        setTitles(arrayListOf("整租"))
    }

    override fun showTypeBuilding() {
        setTitles(arrayListOf("独栋"))
    }
}
