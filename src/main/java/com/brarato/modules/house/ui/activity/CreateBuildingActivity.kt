package com.brarato.modules.house.ui.activity

import android.os.Bundle
import com.brarato.R
import com.brarato.modules.house.ui.fragment.building.AddressDetailFragment
import com.brarato.ui.base.BaseFragmentActivity

/**
 * 创建独栋: the steps address detail, rent range and building detail; the last one creates the
 * building and offers to start another.
 */
class CreateBuildingActivity : BaseFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager has restored the first step already.
        if (findFragment(AddressDetailFragment::class.java) == null) {
            loadRootFragment(R.id.frameLayout, AddressDetailFragment.newInstance())
        }
    }
}
