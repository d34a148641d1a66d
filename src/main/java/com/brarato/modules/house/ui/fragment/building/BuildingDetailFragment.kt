/*
 * Handles the last step of the create flow: it takes the map built by RentRangeFragment, merges
 * the building-detail form into it and submits it. onNext folds amenities into the nested building
 * map, sets images, and collects every style_ entry as a BuildingStyle. preBuildStyleData then
 * uploads each style's pending images, attaches styleList, uploads the form images, calls
 * createBuilding and shows a success dialog. From that dialog the user either returns to
 * AddressDetailFragment for another entry or closes the activity.
 */
package com.brarato.modules.house.ui.fragment.building

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.core.os.bundleOf
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.widget.TitleBar
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.form.ext.extIsNotValid
import com.brarato.modules.house.service.api.HouseService
import com.brarato.modules.house.ui.fragment.BaseCreateHouseFragment
import com.brarato.service.image.ImageManager
import com.brarato.ui.form.create.CreateBuildingDetailForm
import com.brarato.ui.form.model.BuildingStyle

/**
 * description:楼栋详情
 */
class BuildingDetailFragment : BaseCreateHouseFragment() {

    companion object {
        fun newInstance(map: Map<String, Any>): BuildingDetailFragment {
            val fragment = BuildingDetailFragment()
            fragment.arguments = bundleOf("value" to map)
            return fragment
        }
    }

    /**
     * Holds a mutable copy of the argument map. If any key is not a String or any value is null,
     * nothing is copied and the map stays empty rather than partly filled.
     */
    private val value: MutableMap<String, Any> by lazy {

        val map = mutableMapOf<String, Any>()

        val v = arguments?.getSerializable("value")
        if (v is Map<*, *>) {
            if (v.all { it.key is String && it.value != null }) {
                map.putAll(v as Map<String, Any>)
            }
        }

        map
    }

    override fun setNextButton(btnNext: Button) {
        btnNext.text = "确定"
    }

    override fun setTitleBar(titleBar: TitleBar) {
        titleBar.removeAllActions()
        titleBar.setTitle("楼栋详情")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CreateBuildingDetailForm.create(form)
    }


    override fun onNext() {
        if (form.extIsNotValid()) {
            return
        }

        val formValues = form.getValues(false)

        (formValues["amenities"])?.let {
            // The building map is copied before amenities is added, so the map read from the
            // arguments is left unchanged. If building is missing or fails the key/value check,
            // amenities is dropped.
            val building = value["building"]
            if (building is Map<*, *> && building.all { entry -> entry.key is String && entry.value != null }) {
                val buildingMap = (building as Map<String, Any>).toMutableMap()
                buildingMap["amenities"] = it
                value["building"] = buildingMap
            }
        }

        (formValues["images"])?.let {
            value["images"] = it
        }

        val map = formValues.mapNotNull { entry ->
            if (entry.key.startsWith("style_")) {
                entry
            } else {
                null
            }
        }.map {
            // Every style_ entry is cast to BuildingStyle, so a value of any other type under such
            // a key throws ClassCastException.
            it.value as BuildingStyle
        }

        preBuildStyleData(map, value)

    }

    private fun preBuildStyleData(buildingStyles: List<BuildingStyle>, map: MutableMap<String, Any>) {
        // Nothing runs if the fragment has no activity. The steps inside run in order, so each
        // style holds its uploaded images and styleList is set before createBuilding sends the
        // map.
        this@BuildingDetailFragment.activity?.loading {

            for (style in buildingStyles) {
               style.preImages?.let {
                   style.images = ImageManager.uploadAsync("apt_common", it)
               }
            }

            map["styleList"] = buildingStyles

            ImageManager.uploadFormImage("images", "apt_common", map)

            Net.jsonRetrofit.create(HouseService::class.java).createBuilding(map)

            submitSucceed()
        }
    }

    /**
     * The positive button pops back to AddressDetailFragment and keeps it, so a new entry can
     * start. The negative button finishes the hosting activity to return to the list.
     */
    private fun submitSucceed() {
        TipDialog(requireActivity())
            .show(
                "房源创建成功",
                "创建房源成功，您可以返回列表或继续创建",
                "返回",
                "继续创建",
                {
                    // 继续创建
                    popTo(AddressDetailFragment::class.java, false)
                }
            )
            .onNegative {
                // 返回列表
                this@BuildingDetailFragment._mActivity.finish()
            }
    }
}
