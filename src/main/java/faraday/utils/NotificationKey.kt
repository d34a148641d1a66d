/*
 * Defines a closed set of notification events, each a singleton object that carries the string
 * used as its event value. Because the class is sealed, every key is declared here, and a when
 * over NotificationKey can cover all cases without an else branch.
 */
package faraday.utils

/**
 * 通知消息常用键值对
 * */
sealed class NotificationKey(val event: String) {
    /***
     * 更新租赁合约详情
     */
    object UpdateContractDetail : NotificationKey("update_contract_detail")
    /***
     * 关闭租赁合约详情
     */
    object CloseContractDetail : NotificationKey("close_contract_detail")
    /***
     * 刷新合约账单列表
     */
    object UpdateBillList : NotificationKey("update_contract_bill_list")
    /***
     * 更新未确认详情
     */
    object UpdateUnConfirmDetail : NotificationKey("update_un_confirm_detail")
    /***
     * 更新
     */
    object Upgrade : NotificationKey("upgrade")
    /***
     * 更新头像
     */
    object UpdateHeadPhoto : NotificationKey("update_head_photo")
    /***
     * 登出
     */
    object UserLogout: NotificationKey("user_logout")

    /***
     * 填写合同信息
     */
    object FillContractInfo: NotificationKey("FillContractInfo")

    /***
     * 刷新预约列表
     */
    object RefreshReserveList: NotificationKey("refresh_reserve_list")

    /***
     * 执行与租客签约，完善租客信息
     */
    object TouchPerfectTenantInfo: NotificationKey("touch_perfect_tenant_info")

    /***
     * 角色权限改变
     */
    object PermissionRefresh : NotificationKey("permission_refresh")

    /***
     * 刷新房源列表
     */
    object RefreshHouseList: NotificationKey("refresh_house_list")

    /***
     * 刷新house列表item数据
     */
    object RefreshHouseListItem: NotificationKey("refresh_house_list_item")

    /***
     * 删除house列表item数据
     */
    object DeleteHouseListItem: NotificationKey("delete_house_list_item")


    /**
     * 通知栏点击事件
     * */
    object NotificationPressed : NotificationKey("native_notification_pressed")
    /**
     * Most event strings are lower snake case, but FillContractInfo reuses its camel-case object
     * name. Strings therefore cannot be derived from object names by a single rule.
     */
    object PopToHome: NotificationKey("pop_to_home")

    /**
     * Like PopToHome, this key has no doc comment, so only its event string media_house_detail
     * identifies it.
     */
    object MediaHouseDetail: NotificationKey("media_house_detail")
}
