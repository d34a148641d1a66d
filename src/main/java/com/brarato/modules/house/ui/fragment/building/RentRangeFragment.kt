/*
 * Handles the second step of the create flow. It validates the rent-range form and merges it with
 * the map from AddressDetailFragment. It then turns the checked floor_ switches into a
 * floor-number array and groups totalFloor, houseNum and flatname into a building map before
 * opening BuildingDetailFragment.
 */
package com.brarato.modules.house.ui.fragment.building

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.brarato.base.widget.TitleBar
import com.brarato.form.ext.extIsNotValid
import com.brarato.modules.house.ui.fragment.BaseCreateHouseFragment
import com.brarato.ui.form.create.CreateRentRangeForm

/**
 * description:出租范围
 */
class RentRangeFragment : BaseCreateHouseFragment() {

    override fun setTitleBar(titleBar: TitleBar) {
        titleBar.removeAllActions()
        titleBar.setTitle("出租范围")
    }

    companion object {

        fun newInstance(map: Map<String, Any>): RentRangeFragment {
            val fragment = RentRangeFragment()
            fragment.arguments = bundleOf("value" to map)
            return fragment
        }

    }

    /**
     * Is null when arguments are missing or contain a non-String key or a null value; onNext then
     * merges nothing.
     */
    private val value: Map<String, Any>? by lazy {
        val v = arguments?.getSerializable("value")
        if (v is Map<*, *>) {
            if (v.all { it.key is String && it.value != null }) {
                return@lazy v as Map<String, Any>
            }
        }
        return@lazy null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CreateRentRangeForm.create(form)
    }


    override fun onNext() {
        if (form.extIsNotValid())
            return

        val value = form.getValues(false)
        // Argument values are added after the form values, so a key present in both keeps the
        // value from the earlier screen.
        value.putAll(this.value ?: emptyMap())

        val list = mutableListOf<Int>()

        val map = value.mapNotNull { entry ->
            if (entry.key.startsWith("floor_")) {
                entry
            } else {
                null
            }
        }

        for (floor in map) {
            if (floor.value == true) {
                // Only the key's last character is parsed; for example, floor_3 set to true adds
                // 3.
                list.add(floor.key.substring(floor.key.length - 1).toInt())
            }
        }

        val bMap = HashMap<String, Any>()

        value["totalFloor"]?.let {
            bMap.put("totalFloor", it)
        }
        value["houseNum"]?.let {
            bMap.put("houseNum", it)
        }

        val result = value.toMutableMap()

        result["floors"] = list.toTypedArray()

        // flatname is read from result, which still holds it from the values passed on by
        // AddressDetailFragment.
        result["flatname"]?.let {
            bMap["flatname"] = it
        }
        result["building"] = bMap

        start(BuildingDetailFragment.newInstance(result))
    }
}
