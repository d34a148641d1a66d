/*
 * Routes Flutter method-channel calls to native features that an implementing class supplies.
 * onMethodCall hands each call to defaultHandle. defaultHandle compares the method name against
 * fixed "Group#name" strings, reads typed arguments from the call's argument map and invokes the
 * matching abstract member. Members with a callback answer the channel result only when the
 * implementation invokes that callback. Members without one are answered with null as soon as they
 * return. Names that match nothing make defaultHandle return false, and onMethodCall then replies
 * notImplemented.
 */
package faraday.bridge

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONException

/**
 * The cast of the call arguments to Map<String, Any?> in defaultHandle is unchecked and needs
 * this. The generic types are not checked at run time, so a map with non-string keys still passes
 * the cast.
 */
@Suppress("UNCHECKED_CAST")
interface Common : MethodChannel.MethodCallHandler {
    /**
     * 按方法名分发调用, 未匹配到的方法返回false
     */
    fun defaultHandle(call: MethodCall, result: MethodChannel.Result): Boolean {
        // Arguments that are null or not a map become an empty map. Every required key then fails
        // its cast and throws IllegalArgumentException, and optional keys read as null. For
        // example, a "UI#toast" call sent with no arguments throws for msg.
        val arguments = (call.arguments as? Map<String, Any?>) ?: emptyMap()
        // The names are compared one after another and each match returns, so each call runs at
        // most one branch. A thrown IllegalArgumentException leaves this method without answering
        // result.
        if (call.method == "WeChat#share") {
            // Only mediaType is required, and the other eight values are passed as null when
            // absent or of another type. The standard codec decodes a Dart int outside the 32-bit
            // range as a Long, which fails the as? Int cast and counts as missing.
            share(arguments["mediaType"] as? Int ?: throw IllegalArgumentException("Invalid argument: mediaType"), arguments["scene"] as? Int, arguments["title"] as? String, arguments["desc"] as? String, arguments["mediaPath"] as? String, arguments["link"] as? String, arguments["miniAppId"] as? String, arguments["miniProgramType"] as? Int, arguments["miniPath"] as? String) {
                // This runs whenever the implementation invokes the callback, possibly after
                // defaultHandle has returned. Flutter accepts one reply per call, so a second
                // invocation of the callback makes this second success fail.
                result.success(it)
            }
            // True means the call was dispatched, not that it has finished, because the reply may
            // still be waiting on the callback.
            return true
        }
        if (call.method == "WeChat#isConfiguredWxappId") {
            isConfiguredWxappId {
                result.success(it)
            }
            return true
        }
        if (call.method == "WeChat#isWeChatInstalled") {
            isWeChatInstalled {
                result.success(it)
            }
            return true
        }
        // bundleIdentifier takes no arguments, so the argument map is not read for this name.
        if (call.method == "PackageInfo#bundleIdentifier") {
            bundleIdentifier {
                result.success(it)
            }
            return true
        }
        if (call.method == "UI#toast") {
            toast(arguments["msg"] as? String ?: throw IllegalArgumentException("Invalid argument: msg"))
            // toast has no callback, so the reply is sent with null as soon as it returns. A
            // failure inside toast surfaces as an exception instead of a reply.
            result.success(null)
            return true
        }
        if (call.method == "UI#showLoading") {
            // showLoading and hideLoading are both answered as soon as they return, so the Dart
            // side is not kept waiting on them.
            showLoading()
            result.success(null)
            return true
        }
        if (call.method == "UI#hideLoading") {
            hideLoading()
            result.success(null)
            return true
        }
        if (call.method == "UI#updateApplicationIconBadgeNumber") {
            // number must decode as an Int, and a missing or non-integer value throws before the
            // badge method runs.
            updateApplicationIconBadgeNumber(arguments["number"] as? Int ?: throw IllegalArgumentException("Invalid argument: number"))
            result.success(null)
            return true
        }
        if (call.method == "Register#reloadCurrUser") {
            reloadCurrUser()
            result.success(null)
            return true
        }
        if (call.method == "Print#printTransation") {
            // Both strings are required and source is checked first, so a call missing both
            // reports source.
            printTransation(arguments["source"] as? String ?: throw IllegalArgumentException("Invalid argument: source"), arguments["billList"] as? String ?: throw IllegalArgumentException("Invalid argument: billList")) {
                result.success(it)
            }
            return true
        }
        if (call.method == "PermissionFeature#fetchPermissionCodes") {
            // The list is handed straight to result.success, so its elements must be types the
            // channel codec can encode.
            fetchPermissionCodes {
                result.success(it)
            }
            return true
        }
        if (call.method == "Misc#launchWeb") {
            launchWeb(arguments["url"] as? String ?: throw IllegalArgumentException("Invalid argument: url")) {
                result.success(it)
            }
            return true
        }
        if (call.method == "Misc#alipayWeb") {
            alipayWeb(arguments["payUrl"] as? String ?: throw IllegalArgumentException("Invalid argument: payUrl")) {
                result.success(it)
            }
            return true
        }
        if (call.method == "Misc#isAlipayInstalled") {
            isAlipayInstalled {
                result.success(it)
            }
            return true
        }
        if (call.method == "Misc#makeCall") {
            makeCall(arguments["phoneNum"] as? String ?: throw IllegalArgumentException("Invalid argument: phoneNum")) {
                result.success(it)
            }
            return true
        }
        if (call.method == "WorkBenchCommon#showPayCode") {
            showPayCode {
                result.success(it)
            }
            return true
        }
        if (call.method == "House#locateMe") {
            // The location map goes to Dart as it is, and its keys are whatever the implementation
            // puts in it.
            locateMe {
                result.success(it)
            }
            return true
        }
        if (call.method == "House#shareSpace") {
            // All three ids are required Ints, checked in the order bizType, houseId, roomId. For
            // example, houseId 3000000000 arrives as a Long and throws here.
            shareSpace(arguments["bizType"] as? Int ?: throw IllegalArgumentException("Invalid argument: bizType"), arguments["houseId"] as? Int ?: throw IllegalArgumentException("Invalid argument: houseId"), arguments["roomId"] as? Int ?: throw IllegalArgumentException("Invalid argument: roomId")) {
                result.success(it)
            }
            return true
        }
        if (call.method == "HelpPay#tappBaseUrl") {
            tappBaseUrl {
                result.success(it)
            }
            return true
        }
        if (call.method == "Demo#getLocalMedias") {
            getLocalMedias {
                result.success(it)
            }
            return true
        }
        if (call.method == "Data#getData") {
            // getData requires key, and the String handed to the callback is sent back unchanged.
            getData(arguments["key"] as? String ?: throw IllegalArgumentException("Invalid argument: key")) {
                result.success(it)
            }
            return true
        }
        if (call.method == "Data#setData") {
            // key is required, but value may be null and is passed on as null.
            setData(arguments["key"] as? String ?: throw IllegalArgumentException("Invalid argument: key"), arguments["value"] as? String) {
                result.success(it)
            }
            return true
        }
        if (call.method == "Data#hasNewVersion") {
            hasNewVersion {
                result.success(it)
            }
            return true
        }
        if (call.method == "Data#getAppVersion") {
            getAppVersion {
                result.success(it)
            }
            return true
        }
        if (call.method == "Data#getNewestVersion") {
            getNewestVersion {
                result.success(it)
            }
            return true
        }
        if (call.method == "Data#getThemeData") {
            getThemeData {
                result.success(it)
            }
            return true
        }
        if (call.method == "Data#getDefaultThemeData") {
            getDefaultThemeData {
                result.success(it)
            }
            return true
        }
        if (call.method == "Data#updateNativeThemeData") {
            // updateNativeThemeData declares JSONException, which is not caught here. Such an
            // exception leaves both defaultHandle and onMethodCall with result unanswered.
            updateNativeThemeData(arguments["themeDataStr"] as? String ?: throw IllegalArgumentException("Invalid argument: themeDataStr")) {
                result.success(it)
            }
            return true
        }
        if (call.method == "Data#preEmployee") {
            preEmployee {
                result.success(it)
            }
            return true
        }
        if (call.method == "Data#potentialFlatmateTypes") {
            potentialFlatmateTypes {
                result.success(it)
            }
            return true
        }
        if (call.method == "Data#demandHouseType") {
            demandHouseType {
                result.success(it)
            }
            return true
        }
        if (call.method == "Data#demandPoint") {
            demandPoint {
                result.success(it)
            }
            return true
        }
        if (call.method == "Data#paperWork") {
            paperWork {
                result.success(it)
            }
            return true
        }
        if (call.method == "Data#country") {
            country {
                result.success(it)
            }
            return true
        }
        if (call.method == "Data#job") {
            job {
                result.success(it)
            }
            return true
        }
        if (call.method == "Data#potentialHouseModel") {
            potentialHouseModel {
                result.success(it)
            }
            return true
        }
        if (call.method == "Data#potentialHouseState") {
            potentialHouseState {
                result.success(it)
            }
            return true
        }
        if (call.method == "Data#bank") {
            bank {
                result.success(it)
            }
            return true
        }
        if (call.method == "Account#isAppReviewAccount") {
            isAppReviewAccount {
                result.success(it)
            }
            return true
        }
        if (call.method == "Account#isDemoAccount") {
            isDemoAccount {
                result.success(it)
            }
            return true
        }
        if (call.method == "Account#logoutDemoAccount") {
            // Like the other callback-free members, this one gets success(null) after
            // logoutDemoAccount returns.
            logoutDemoAccount()
            result.success(null)
            return true
        }
        // False tells the caller nothing was dispatched and result is still unanswered. A class
        // overriding onMethodCall can therefore try defaultHandle first and answer its own extra
        // names when it returns false.
        return false
    }

    /**
     * 交给defaultHandle处理, 未处理的调用只打印警告
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // For every name it matches, defaultHandle either answers result or leaves it to a
        // callback, so only the unmatched case is answered here. Answering in both places would be
        // a double reply.
        if (!defaultHandle(call, result)) {
            // This logs a warning and answers the result passed in as not implemented.
            System.out.print("Faraday->Warning " + call.method + " not handle. argument: " + call.arguments)
            result.notImplemented()
        }
    }

    /**
     * 分享
     */
    fun share(
        mediaType: Int,
        scene: Int?,
        title: String?,
        desc: String?,
        mediaPath: String?,
        link: String?,
        miniAppId: String?,
        miniProgramType: Int?,
        miniPath: String?,
        callback: (Boolean) -> Unit)
    /**
     * 判断是否配置了微信appId
     */
    fun isConfiguredWxappId(callback: (Boolean) -> Unit)
    /**
     * 判断微信是否安装
     */
    fun isWeChatInstalled(callback: (Boolean) -> Unit)
    /**
     * 包名信息
     */
    fun bundleIdentifier(callback: (String) -> Unit)
    /**
     * 吐出文字
     */
    fun toast(msg: String)
    /**
     * 显示等待弹窗
     */
    fun showLoading()
    /**
     * 结束等待弹窗
     */
    fun hideLoading()
    /**
     * 更新应用图标角标数
     */
    fun updateApplicationIconBadgeNumber(number: Int)
    /**
     * 重新加载当前用户
     */
    fun reloadCurrUser()
    /**
     * 账单打印
     */
    fun printTransation(source: String, billList: String, callback: (Boolean) -> Unit)
    /**
     * 权限获取
     */
    fun fetchPermissionCodes(callback: (List<*>) -> Unit)
    /**
     * 打开网页
     */
    fun launchWeb(url: String, callback: (Boolean) -> Unit)
    /**
     * 打开支付宝
     */
    fun alipayWeb(payUrl: String, callback: (Boolean) -> Unit)
    /**
     * 判断支付宝是否安装
     */
    fun isAlipayInstalled(callback: (Boolean) -> Unit)
    /**
     * 拨打电话
     */
    fun makeCall(phoneNum: String, callback: (Boolean) -> Unit)
    /**
     * 显示支付码
     */
    fun showPayCode(callback: (Boolean) -> Unit)
    /**
     * 地图定位
     */
    fun locateMe(callback: (Map<String, Any?>) -> Unit)
    /**
     * 分享房间
     */
    fun shareSpace(bizType: Int, houseId: Int, roomId: Int, callback: (Boolean) -> Unit)
    /**
     * tapp baseUrl
     */
    fun tappBaseUrl(callback: (String) -> Unit)
    /**
     * get_local_medias
     */
    fun getLocalMedias(callback: (List<*>) -> Unit)
    /**
     * get_data
     */
    fun getData(key: String, callback: (String) -> Unit)
    /**
     * set_data
     */
    fun setData(key: String, value: String?, callback: (Boolean) -> Unit)
    /**
     * has_new_version
     */
    fun hasNewVersion(callback: (Boolean) -> Unit)
    /**
     * app_version
     */
    fun getAppVersion(callback: (String) -> Unit)
    /**
     * newest_version_name
     */
    fun getNewestVersion(callback: (String) -> Unit)
    /**
     * getThemeData
     */
    fun getThemeData(callback: (String) -> Unit)
    /**
     * getDefaultThemeData
     */
    fun getDefaultThemeData(callback: (String) -> Unit)
    /**
     * updateNativeThemeData
     */
    @Throws(JSONException::class)
    fun updateNativeThemeData(themeDataStr: String, callback: (Boolean) -> Unit)
    /**
     * pre_employee
     */
    fun preEmployee(callback: (List<*>) -> Unit)
    /**
     * potential_flatmate_types
     */
    fun potentialFlatmateTypes(callback: (List<*>) -> Unit)
    /**
     * demand_house_type
     */
    fun demandHouseType(callback: (List<*>) -> Unit)
    /**
     * demand_point
     */
    fun demandPoint(callback: (List<*>) -> Unit)
    /**
     * paper_work
     */
    fun paperWork(callback: (List<*>) -> Unit)
    /**
     * 国家
     */
    fun country(callback: (List<*>) -> Unit)
    /**
     * 职位
     */
    fun job(callback: (List<*>) -> Unit)
    /**
     * potential_house_model
     */
    fun potentialHouseModel(callback: (List<*>) -> Unit)
    /**
     * potential_house_state
     */
    fun potentialHouseState(callback: (List<*>) -> Unit)
    /**
     * 银行
     */
    fun bank(callback: (List<*>) -> Unit)
    /**
     * 是否审核账号
     */
    fun isAppReviewAccount(callback: (Boolean) -> Unit)
    /**
     * 是否样板账号
     */
    fun isDemoAccount(callback: (Boolean) -> Unit)
    /**
     * 退出样板账号
     */
    fun logoutDemoAccount()
}
