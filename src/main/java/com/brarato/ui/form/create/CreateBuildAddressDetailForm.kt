/*
 * Builds the address section of a create-listing form and installs it with form.replaceElements.
 * The list runs in order: a tip header, a city picker loaded from the local LitePal city table, a
 * two-column area/road picker, two required text fields, then whatever DepartElements.create
 * returns. The city picker and the area/road picker are linked only through the tag
 * "ELEMENT_BUSINESS", which the city's change listener looks up on the form. Before the form
 * exists, the area/road picker's options are seeded from the city that UserManager.getDefaultCity
 * returns.
 */
package com.brarato.ui.form.create

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.form.helper.Form
import com.brarato.form.model.DoublePickerElement
import com.brarato.form.model.Element
import com.brarato.form.model.EditElement
import com.brarato.form.model.Header
import com.brarato.form.model.PickerElement
import com.brarato.form.model.helpers.Convert
import com.brarato.form.model.helpers.DoubleValue
import com.brarato.form.model.helpers.HeaderConfig
import com.brarato.form.rule.Rule
import com.brarato.service.entity.litepal.CityAreaData
import com.brarato.service.entity.litepal.CityAreaRoadData
import com.brarato.service.entity.litepal.CityData
import io.reactivex.functions.Consumer
import org.litepal.LitePal

class CreateBuildAddressDetailForm {

    companion object {

        fun create(form: Form) {

            val elements = mutableListOf<Element<*>>()

            val context = form.context

            elements.add(
                Header.createInstance("createPrice header", 923872986, R.layout.create_form_header)
                    .setConfig(object : HeaderConfig {
                        // Fills the header's two tip views from string resources, using the form's
                        // context captured above.
                        override fun operate(holder: BaseViewHolder, header: Header<Any>) {
                            holder.setText(
                                R.id.tip_one,
                                context.resources.getString(R.string.tip_create_house_one)
                            )
                            holder.setText(
                                R.id.tip_two,
                                context.resources.getString(R.string.tip_create_house_two)
                            )

                        }
                    })
            )

            // Every stored city becomes an option; an empty table leaves the picker with no
            // choices.
            val cityList = LitePal.findAll(CityData::class.java)

            val defaultCity = UserManager.getDefaultCity()

            val areaList = ArrayList<CityAreaData>()

            val roadList = ArrayList<CityAreaRoadData>()

            elements.add(

                PickerElement.createInstance("cityId").setOptions(cityList)
                    .setOptionToString { city: CityData -> city.chName }
                    .setDisplayValue(Convert<CityData, String> { it.chName })
                    .setValueToServer(Convert<Element<CityData>, HashMap<String, Any?>> {
                        // Sends the chosen city's cityId under the element's tag, "cityId"; with
                        // no selection the key is still sent, with a null value.
                        hashMapOf(Pair(it.tag, it.value?.cityId))
                    })
                    .setValue(defaultCity)
                    // refill the business area picker with the selected city's areas and roads
                    .valueChange(Consumer<Element<CityData>> { element ->

                        element.value?.let { city ->

                            val cityAreaData = city.cityAreaDataList

                            // The lookup happens when the value changes, so it finds the area/road
                            // picker only after replaceElements has installed it. The safe cast
                            // skips the refill if the tag is missing or holds another element
                            // type.
                            val ele = form.getElementByTag("ELEMENT_BUSINESS")

                            (ele as? DoublePickerElement<CityAreaData, CityAreaRoadData>)?.let { e ->

                                e.setLeftData(cityAreaData)

                                // Picking a city resets the business picker to that city's first
                                // area and the first road of that area, or clears it if there is none.
                                val firstArea = cityAreaData.firstOrNull()

                                // An empty list is passed when the city has no areas, so the right
                                // column is emptied rather than keeping the old city's roads.
                                e.setRightData(firstArea?.cityAreaRoadDataList ?: ArrayList<CityAreaRoadData>())

                                e.setValue(
                                    firstArea?.cityAreaRoadDataList?.firstOrNull()?.let { DoubleValue.fromLR(firstArea, it) }
                                )
                            }
                        }
                    })
                    .addRule(Rule.required("请选择城市"))
                    .setTitle("城市")
            )

            // Mirrors the listener's refill for the default city: areas go to the left column and
            // the first area's roads go to the right column. With no default city, or one without
            // areas, both lists stay empty.
            if (defaultCity != null) {

                areaList.addAll(defaultCity.cityAreaDataList)

                if (areaList.isNotEmpty())
                    roadList.addAll(areaList.first().cityAreaRoadDataList)
            }

            elements.add(DoublePickerElement
                .createInstance("ELEMENT_BUSINESS", areaList)
                .setLeftOptionToString { area: CityAreaData -> area.name }
                .onLeftSelected { area: CityAreaData -> area.cityAreaRoadDataList }
                .setRightData(roadList)
                .setRightOptionToString { road: CityAreaRoadData -> road.name }
                .setDisplayValue(Convert<DoubleValue<CityAreaData, CityAreaRoadData>, String> {
                    // An area named "A" with a road named "B" displays as "A B".
                    it.l.name + " " + it.r.name
                })
                .setValueToServer(Convert<Element<DoubleValue<CityAreaData, CityAreaRoadData>>, HashMap<String, Any?>> {
                    // An anonymous HashMap filled in its init block; with no selection the map
                    // stays empty. The area's areaId is sent as "townId" and the road's roadId as
                    // "districtId".
                    object : HashMap<String, Any?>() {
                        init {
                            it.value?.let {
                                put("townId", it.l.areaId)
                                put("districtId", it.r.roadId)
                            }
                        }
                    }
                })
                .setTitle("商圈")
                .setValue(null)
                .addRule(Rule.required("请选择房源所在商圈")))

            elements.add(EditElement.eText("flatname").setHint("必填").setTitle("公寓名")
                .addRule(Rule.required("请填写公寓名")))

            elements.add(EditElement.eText("address").setHint("必填").setTitle("地址").addRule(Rule.required("请填写地址")))

            // These elements come after the address fields, so they are last on the form.
            elements.addAll(DepartElements.create())

            // Swaps in the built list; the city listener's tag lookup depends on this step.
            form.replaceElements(elements)

        }
    }


}
