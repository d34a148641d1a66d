/*
 * Maps a channel enum to that channel's own status field in a PromotionOnlineOfflineRep and treats
 * the codes 2 and 4 as the two in-progress shelf states. getStateStr turns the code into a display
 * label, and isUseState reports whether the channel can be acted on now. Both read the same field
 * for each enum value and test the same two codes, so isUseState is false exactly when getStateStr
 * returns non-null.
 */
package com.brarato.modules.promotion.utils

import com.brarato.modules.promotion.data.PromotionFlavorEnum
import com.brarato.modules.promotion.data.response.PromotionOnlineOfflineRep

class PromotionFlavorUtil {
    companion object {
        /**
         * 上下架状态
         */
        @JvmStatic
        fun getStateStr(data: PromotionOnlineOfflineRep, type: PromotionFlavorEnum?):String? {
            // BEIKE reads lianjiaState and SHOP reads tappAgentState, while the other branches
            // read the field matching their own name. Any other code, such as xianyuState 3, falls
            // through to null, as do a null type and enum values without a branch.
            when (type) {
                PromotionFlavorEnum.XIANYU -> {
                    if (data.xianyuState == 2) {
                        return "上架中"
                    } else if (data.xianyuState == 4) {
                        return "下架中"
                    }
                }
                PromotionFlavorEnum.BEIKE -> {
                    if (data.lianjiaState == 2) {
                        return "上架中"
                    } else if (data.lianjiaState == 4) {
                        return "下架中"
                    }
                }
                PromotionFlavorEnum.JINGDONG -> {
                    if (data.jingdongState == 2) {
                        return "上架中"
                    } else if (data.jingdongState == 4) {
                        return "下架中"
                    }
                }
                PromotionFlavorEnum.TAPP -> {
                    if (data.tappState == 2) {
                        return "上架中"
                    } else if (data.tappState == 4) {
                        return "下架中"
                    }
                }
                PromotionFlavorEnum.SHOP -> {
                    if (data.tappAgentState == 2) {
                        return "上架中"
                    } else if (data.tappAgentState == 4) {
                        return "下架中"
                    }
                }
                else -> {}
            }
            return null
        }

        /**
         * 是否可用：处于上架中或下架中时不可用
         */
        @JvmStatic
        fun isUseState(data: PromotionOnlineOfflineRep, type: PromotionFlavorEnum?):Boolean {
            // Example: JINGDONG with jingdongState 4 returns false, while jingdongState 1, or a
            // type not listed here, returns true.
            when (type) {
                PromotionFlavorEnum.XIANYU -> {
                    if (data.xianyuState == 2 || data.xianyuState == 4) {
                        return false
                    }
                }
                PromotionFlavorEnum.BEIKE -> {
                    if (data.lianjiaState == 2 || data.lianjiaState == 4) {
                        return false
                    }
                }
                PromotionFlavorEnum.JINGDONG -> {
                    if (data.jingdongState == 2 || data.jingdongState == 4) {
                        return false
                    }
                }
                PromotionFlavorEnum.TAPP -> {
                    if (data.tappState == 2 || data.tappState == 4) {
                        return false
                    }
                }
                PromotionFlavorEnum.SHOP -> {
                    if (data.tappAgentState == 2 || data.tappAgentState == 4) {
                        return false
                    }
                }
                else -> {}
            }
            return true
        }
    }
}
