/*
 * Hosts the address form for creating a shared house and finishes the flow when that form reports
 * completion over EventBus. The activity subscribes in onCreate and unsubscribes in onDestroy, so
 * events reach it only while it exists. On the completion event it tags the collected fields with
 * bizType 2 and sends them through an image upload and then the house create call, both inside a
 * loading block. It then shows a dialog that leads either to the room publishing screen or back to
 * the home page.
 */
package com.brarato.modules.house.ui.activity

import android.os.Bundle
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.enumpackage.EventBusEnum
import com.brarato.ext.RichText
import com.brarato.ext.colour
import com.brarato.modules.house.service.api.HouseService
import com.brarato.modules.house.ui.fragment.CommonHouseAddressFragment
import com.brarato.service.entity.ActivityEvent
import com.brarato.service.entity.response.CreateHouseResponse
import com.brarato.service.image.ImageManager
import com.brarato.ui.base.BaseFragmentActivity
import faraday.popToHomePage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 创建合租房源
 */
class CreateSharedHouseActivity : BaseFragmentActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        // If the fragment is already present, for example after the activity is recreated, no
        // second copy is loaded into the frame.
        if (findFragment(CommonHouseAddressFragment::class.java) == null) {
            loadRootFragment(R.id.frameLayout, CommonHouseAddressFragment.newInstance(false))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ActivityEvent) {
        if (event.message == EventBusEnum.EVENTBUS_CREATE_HOUSE_COMPLETE) {
            // only a map with String keys and non-null values is accepted
            @Suppress("UNCHECKED_CAST")
            val params = (event.`object` as? Map<*, *>)
                    ?.takeIf { raw -> raw.keys.all { it is String } && raw.values.all { it != null } } as Map<String, Any>?
            params?.toMutableMap()?.let { map ->
                map["bizType"] = 2
                // The upload runs before the create call and both get the same map, so the request
                // sends whatever the map holds once the upload returns.
                loading {
                    ImageManager.uploadFormImage("images", "house_image", map)
                    val service = Net.jsonRetrofit.create(HouseService::class.java)
                    val response = service.create(map)
                    submitSucceed(response)
                }
            }
        }
    }

    /**
     * 建房提交，成功后提示
     */
    private fun submitSucceed(response: CreateHouseResponse) {
        TipDialog(this).show(
                title = "房源创建成功",
                msg = RichText("已创建", "${response.bedRooms}".colour(ThemeCache.primary), "个房间\n您可以执行以下操作"),
                negativeTxt = "返回",
                positiveTxt = "完善单间信息"
        ) {
            // The create response is passed on as the "data" extra, and this screen finishes so
            // going back does not return to the creation form.
            startActivity(AnkoInternals.createIntent(this@CreateSharedHouseActivity, HousePublishActivity::class.java, arrayOf("data" to response)))
            finish()
        }.onNegative {
            popToHomePage()
            finish()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
