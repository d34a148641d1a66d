/*
 * Drives the estate side list of the device screens. The house counts decide which business-type
 * titles the view offers. Picking a type switches the view to that type's slide adapter and then
 * loads the type's estates into it. Every result reaches the view through EstateListView
 * callbacks.
 */
package com.brarato.modules.meter.service.presenter

import com.brarato.base.mvp.BasePresenter
import com.brarato.base.net.callback.enqueue
import com.brarato.modules.filtermenu.data.HouseBizTypeEnum
import com.brarato.modules.meter.service.presenter.view.EstateListView
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.HouseCountResponse
import com.brarato.service.entity.response.SlideContentResponse
import com.trello.rxlifecycle3.LifecycleProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class BaseEstateListPresenter(private val mView: EstateListView, provider: LifecycleProvider<*>) :
    BasePresenter<EstateListView>(provider) {

    /** The titles offered follow the kinds of houses counted. */
    fun getHouseCount(observable: Observable<HouseCountResponse>) {
        observable.enqueue(provider) { showTypes(it) }
    }

    /** 合租 for rooms, 整租 for houses (apartments), 独栋 for buildings; 合租 when there is none. */
    fun showTypes(count: HouseCountResponse) {
        // Only whether each count is above zero matters, so a zero or negative count means none of
        // that kind.
        val room = count.roomCount > 0
        val apt = count.houseCount > 0
        val building = count.buildingCount > 0
        // The cases are checked in order, so the three-way case has to come first. For example,
        // roomCount 3, houseCount 0 and buildingCount 2 fail the first three cases and reach room
        // && building.
        when {
            room && apt && building -> mView.showTypeAll()
            room && apt -> mView.showTypeAptRoom()
            apt && building -> mView.showTypeAptBuilding()
            room && building -> mView.showTypeRoomBuilding()
            apt -> mView.showTypeApt()
            // The else below covers both rooms only and no houses at all.
            building -> mView.showTypeBuilding()
            else -> mView.showTypeRoom()
        }
    }

    /** Shows the estates known for [bizType] at once, then those loaded. */
    fun getEstates(observable: Observable<CommonResponse<SlideContentResponse>>, bizType: HouseBizTypeEnum) {
        // The adapter switches before the request starts, so the view changes at once even if
        // loading fails.
        when (bizType) {
            HouseBizTypeEnum.HOUSE -> mView.changeToSlideAdapter1()
            HouseBizTypeEnum.ROOM -> mView.changeToSlideAdapter2()
            HouseBizTypeEnum.BUILDING -> mView.changeToSlideAdapter3()
        }
        // Results are observed on the main thread. doFinally calls onFinishFreshAndLoad whether
        // the request succeeds, fails or is disposed.
        observable.observeOn(AndroidSchedulers.mainThread())
            .doFinally { mView.onFinishFreshAndLoad() }
            .enqueue(provider, false) {
                when (bizType) {
                    HouseBizTypeEnum.HOUSE -> mView.showSlideAdapterHouseData(it)
                    HouseBizTypeEnum.ROOM -> mView.showSlideAdapterRoomData(it)
                    HouseBizTypeEnum.BUILDING -> mView.showSlideAdapterBuildingData(it)
                }
            }
    }
}
