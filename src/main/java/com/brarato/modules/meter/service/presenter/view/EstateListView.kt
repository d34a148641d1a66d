package com.brarato.modules.meter.service.presenter.view

import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.SlideContentResponse

/** The screen of estates on the left and their lists on the right. */
interface EstateListView {
    fun showSlideAdapterHouseData(entity: CommonResponse<SlideContentResponse>)
    fun showSlideAdapterRoomData(entity: CommonResponse<SlideContentResponse>)
    fun showSlideAdapterBuildingData(entity: CommonResponse<SlideContentResponse>)

    /** A load of the estates has ended. */
    fun onFinishFreshAndLoad()

    /** Shows the estates already loaded for 整租, 合租 and 独栋, while they load again. */
    fun changeToSlideAdapter1()
    fun changeToSlideAdapter2()
    fun changeToSlideAdapter3()

    /** The business types offered as titles, from those the company has houses of. */
    fun showTypeAll()
    fun showTypeAptRoom()
    fun showTypeAptBuilding()
    fun showTypeRoomBuilding()
    fun showTypeRoom()
    fun showTypeApt()
    fun showTypeBuilding()
}
