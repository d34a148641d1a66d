/*
 * Shows a placeholder panel, inflated from one layout, saying a channel service or feature is not
 * available. After construction the host calls one of two public setups, setPromotionFlavor or
 * setApprovalMeterTip. Each fills the image, title, content text and connect button through small
 * private setters that look up child views by id. Both setups share these views, so anything only
 * one of them sets, such as the white background or the visible tip, stays if both are called on
 * one instance.
 */
package com.brarato.modules.promotion.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.ext.findColor
import com.brarato.modules.promotion.data.PromotionFlavorEnum

class NotOpenedTipView(
        context: Context, attrs: AttributeSet? = null)
    : RelativeLayout(context, attrs) {

    init {
        // Passing this as root with attachToRoot true makes the inflated views children of this
        // layout, which is why the findViewById calls that follow can reach them.
        LayoutInflater.from(context).inflate(R.layout.empty_view_not_open, this, true)
        // The connect button gets a shape background filled with the theme's primary color, with
        // stroke width 4f.
        findViewById<TextView>(R.id.tv_connect).background = ResourceUtil.createShapeDrawable(
            strokeWidth = 4f,
            fillColor = ThemeCache.primary,
        )
        findViewById<TextView>(R.id.tv_connect).setOnClickListener(ConnectClickListener(context))
    }

    fun setPromotionFlavor(type: PromotionFlavorEnum?) {
        // For a null type, or any enum value without a branch below, the name stays empty and
        // drawable stays 0, so the message is built with blank names and the layout's own image is
        // kept.
        var channelName = ""
        var drawable = 0
        when(type) {
            PromotionFlavorEnum.XIANYU -> {
                drawable = R.drawable.promotion_ic_market_xy
                channelName = "闲鱼"
            }
            PromotionFlavorEnum.BEIKE -> {
                drawable = R.drawable.promotion_ic_market_bk
                channelName = "贝壳"
            }
            PromotionFlavorEnum.JINGDONG -> {
                drawable = R.drawable.promotion_ic_market_jd
                channelName = "京东"
            }
            PromotionFlavorEnum.WUBA -> {
                drawable = R.drawable.promotion_ic_market_58
                channelName = "58"
            }
            PromotionFlavorEnum.FANGTIANXIA -> {
                drawable = R.drawable.promotion_ic_market_ftx
                channelName = "房天下"
            }
            else -> {}
        }
        setTitle("未开通服务")
        setContent("您未开通${channelName}租房服务，暂时无法使用${channelName}\n推广，如需开通请联系我们")
        // A drawable of 0 means no branch matched, and skipping the call leaves the current image
        // in place.
        if (drawable != 0) setDrawable(drawable)
        setConnectBtnVisible(true)
    }

    fun setApprovalMeterTip() {
        setPageBackgroundColor(R.color.white)
        setDrawable(R.drawable.tip_meter_approval)
        setTitle("功能未开启")
        setContent("前往PC后台\"常用设置-抄表审批\"开启功能")
        setTip("该功能适用于场景： \n① 有严格的管理流程，抄表员与账单审批员通常是2个角色； \n② 管家会一次性抄表，随后根据情况逐个调整账单日期与金额后再生成账单。")
        setConnectBtnVisible(false)
    }

    private fun setDrawable(resId: Int) {
        findViewById<ImageView>(R.id.iv_empty).setImageResource(resId)
    }

    private fun setTitle(string: String) {
        findViewById<TextView>(R.id.tv_title).text = string
    }

    private fun setContent(string: String) {
        findViewById<TextView>(R.id.tv_hint).text = string
    }

    private fun setPageBackgroundColor(resId: Int) {
        findViewById<RelativeLayout>(R.id.whole).setBackgroundColor(resId.findColor())
    }

    private fun setConnectBtnVisible(isVisible: Boolean) {
        // INVISIBLE rather than GONE, so the hidden button still takes its space and the
        // surrounding views do not shift.
        findViewById<TextView>(R.id.tv_connect).visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    private fun setTip(string: String) {
        // No method here hides the tip again once it has been shown.
        findViewById<TextView>(R.id.tv_tip).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_tip).text = string
    }
}
