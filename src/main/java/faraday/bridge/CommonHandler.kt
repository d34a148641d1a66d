/*
 * Implements the native side of the Common bridge that Flutter calls. Each method performs a
 * native action, or reads cached, stored or LitePal data, and passes the result to a callback.
 * Many actions run against Faraday.currentActivity and are skipped when no activity is current.
 * Some of those still report true, while others never call the callback. The loading dialog is
 * held in one field, and key-value data goes to the default SharedPreferences.
 */
package faraday.bridge

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.preference.PreferenceManager
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat

import com.brarato.R
import com.brarato.base.cache.Configs
import com.brarato.base.cache.ThemeCache
import com.brarato.base.cache.UserCache
import com.brarato.base.cache.UserTempCache
import com.brarato.base.context.AppProvider
import com.brarato.base.net.Net
import com.brarato.base.net.NetErrorHandler
import com.brarato.base.utils.toast as showToast
import com.brarato.base.widget.dialog.Loading
import com.brarato.common.UserManager
import com.brarato.ext.getBytes
import com.brarato.ext.launchWeb
import com.brarato.ext.makeCallByDial
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.modules.house.share.ShareModel
import com.brarato.modules.usercenter.service.api.UserService
import com.brarato.service.entity.litepal.BankData
import com.brarato.service.entity.litepal.CityData
import com.brarato.service.entity.litepal.ConfigData
import com.brarato.service.entity.litepal.CountryData
import com.brarato.service.entity.litepal.DemandHouseTypeData
import com.brarato.service.entity.litepal.DemandPointData
import com.brarato.service.entity.litepal.FlatmateTypeData
import com.brarato.service.entity.litepal.HouseModelData
import com.brarato.service.entity.litepal.HouseStateData
import com.brarato.service.entity.litepal.IdCardTypeData
import com.brarato.service.entity.litepal.JobData
import com.brarato.ui.activity.login.RegisterWaitingActivity
import com.brarato.ui.widget.PayBarCodeDialog
import com.brarato.ui.widget.XWebView
import com.brarato.utils.LocationApi
import com.brarato.utils.VersionChecker
import com.brarato.utils.WXShareUtils
import com.brarato.utils.WxScene

import faraday.utils.FaradayMedia
import faraday.utils.PrintDetailUtils

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import org.json.JSONException
import org.litepal.LitePal

/**
 * Converts each item to a pair and wraps it as a map with "id" and "name" keys. For example,
 * Pair(3, "Visa") becomes {"id": 3, "name": "Visa"}.
 */
inline fun <T> List<T>.mapIdName(convert: (item: T) -> Pair<Any, Any>) = map {
    val pair = convert(it)
    mapOf("id" to pair.first, "name" to pair.second)
}

class CommonHandler : Common {
    /**
     * 展示付款码
     */
    override fun showPayCode(callback: (Boolean) -> Unit) {
        // The callback runs only when an activity is current, so without one Flutter gets no
        // reply.
        Faraday.currentActivity?.let {
            PayBarCodeDialog(it).show()
            callback(true)
        }
    }

    /**
     * 分享
     */
    override fun share(
        mediaType: Int,
        scene: Int?,
        title: String?,
        desc: String?,
        mediaPath: String?,
        link: String?,
        miniAppId: String?,
        miniProgramType: Int?,
        miniPath: String?,
        callback: (Boolean) -> Unit
    ) {
        WXShareUtils.share(
            mediaPath,
            link,
            title,
            desc,
            mediaType,
            WxScene.of(scene),
            miniAppId,
            miniProgramType,
            miniPath
        )
        // True is reported as soon as the share call returns, not from the outcome of the share.
        callback(true)
    }

    override fun toast(msg: String){
        showToast(msg, Toast.LENGTH_SHORT)
    }

    /**
     * Holds the dialog opened by showLoading. Null means no dialog is showing.
     */
    private var loading : Loading? = null

    override fun showLoading() {
        val activity = Faraday.currentActivity
        // The null check stops repeated calls from stacking dialogs. With no current activity,
        // nothing is shown.
        if (activity != null && loading == null){
            loading = Loading.show(activity)
        }
    }

    override fun hideLoading() {
        loading?.dismiss()
        // Resetting to null lets the next showLoading open a new dialog. Calling this method when
        // nothing is showing does nothing.
        loading = null
    }

    override fun reloadCurrUser() {
        // Runs in a fresh MainScope with NetErrorHandler handling failures. Only the activity flag
        // from the user info is saved.
        MainScope().launch(NetErrorHandler){
            val service = Net.jsonRetrofit.create(UserService::class.java)
            val data = service.userInfo()
            UserTempCache.saveActivityFlag(data.activityFlag)
        }
    }


    override fun getLocalMedias(callback: (List<Any?>) -> Unit) {
        // Built first because the video entry below nests this map under "thumbnail".
        val thumb = FaradayMedia.Image.remote("https://static.app.example/yfx_test_banner.mp4?vframe/jpg/offset/1")
            .put("name" to   "test_remote.jpeg").value

        // Fixed demo list of four entries. The bytes of the local image may be null, as
        // imageToByteArray explains.
        val medias = mutableListOf(

            FaradayMedia.Image.local(imageToByteArray(), null)
                .put("name" to "test_obj.jpeg").value,

            FaradayMedia.Image.remote("https://static.app.example/yfx_banner.png")
                .put("name" to "test_remote.png").value,


            FaradayMedia.Video.remote("https://static.app.example/yfx_test_banner.mp4")
                .put("name" to "test.mp4", "thumbnail" to thumb).value,

            FaradayMedia.PDF.remote("https://static.app.example/contract_pdf/contract_36909258_3a053779154743a687d99051b09db63c.pdf")
                .put("name" to "test.pdf").value,


            )

        callback(medias)
    }

    private fun imageToByteArray(): ByteArray? {
        // Returns null when no activity is current or when the drawable is not a BitmapDrawable.
        val activity = Faraday.currentActivity ?: return null

        val drawable = ResourcesCompat.getDrawable(
            activity.resources,
            R.drawable.mine_avatar_default,
            null
        ) as? BitmapDrawable ?: return null

        val bitmap = drawable.bitmap

        return bitmap.getBytes()
    }

    override fun bundleIdentifier(callback: (String) -> Unit) {
        // A fixed string, not read from the package.
        callback("com.brarato.hangzhu1")
    }

    override fun fetchPermissionCodes(callback: (List<*>) -> Unit) {
        callback(UserManager.getPermissionCodes())
    }

    /**
     * Reports true even when no activity was available to open the page.
     */
    override fun launchWeb(url: String, callback: (Boolean) -> Unit) {
        Faraday.currentActivity?.let {
            it.launchWeb(url)
        }
        callback(true)
    }

    override fun alipayWeb(payUrl: String, callback: (Boolean) -> Unit) {
        Faraday.currentActivity?.let {
            XWebView(it).loadUrl(payUrl)
        }
        callback(true)
    }

    override fun isAlipayInstalled(callback: (Boolean) -> Unit) {
        val uri: Uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // True when some installed activity can handle the alipays scheme URI.
        callback(intent.resolveActivity(AppProvider.context.packageManager) != null)
    }

    override fun makeCall(phoneNum: String, callback: (Boolean) -> Unit) {
        Faraday.currentActivity?.let {
            it.makeCallByDial(phoneNum)
        }
        callback(true)
    }

    override fun locateMe(callback: (Map<String, Any?>) -> Unit) {
        LocationApi.getLocation()
        // The reply uses Configs.city as read right after getLocation returns, paired with the id
        // that CityData.findIdByName gives for that name.
        val cityName = Configs.city

        callback(mapOf("id" to CityData.findIdByName(cityName), "name" to cityName))
    }

    override fun shareSpace(
        bizType: Int,
        houseId: Int,
        roomId: Int,
        callback: (Boolean) -> Unit
    ) {
        // The callback is sent only when an activity is current.
        Faraday.currentActivity?.let {
            ShareModel.getHouseState(
                it,
                bizType,
                houseId,
                roomId
            )
            callback(true)
        }
    }

    override fun tappBaseUrl(callback: (String) -> Unit) {
        callback(ConfigData.getTappBaseUrl())
    }

    override fun getData(key: String, callback: (String) -> Unit) {
        // A missing key yields an empty string, and so does a null stored value.
        val data = prefs.getString(key, "") ?: ""
        callback(data)
    }

    override fun setData(key: String, value: String?, callback: (Boolean) -> Unit) {
        // apply writes asynchronously, so true is sent before the value is on disk. Under the
        // SharedPreferences contract, a null value removes the key, and getData then returns "".
        prefs.edit().putString(key, value).apply()
        callback(true)
    }

    override fun hasNewVersion(callback: (Boolean) -> Unit) {
        val hasNewVersion = VersionChecker.hasNewVersion
        callback(hasNewVersion)
    }

    override fun getAppVersion(callback: (String) -> Unit) {
        // Fixed version string, not read from the package info.
        callback("8.0.4")
    }

    override fun getNewestVersion(callback: (String) -> Unit) {
        val lastVersion = VersionChecker.lastVersion
        callback(lastVersion)
    }

    override fun isAppReviewAccount(callback: (Boolean) -> Unit) {
        // True only when the cached phone equals this fixed number.
        callback(UserCache.userPhone == "13000000000")
    }

    override fun isDemoAccount(callback: (Boolean) -> Unit) {
        callback(UserCache.isDemo)
    }

    override fun logoutDemoAccount() {
        Faraday.currentActivity?.let {
            val intent = Intent(it, RegisterWaitingActivity::class.java)
            // CLEAR_TASK together with NEW_TASK clears the existing task, so the registration
            // screen starts alone. Without a current activity, nothing happens.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            it.startActivity(intent)
        }
    }

    override fun getThemeData(callback: (String) -> Unit) {
        callback(ThemeCache.themeData)
    }

    override fun getDefaultThemeData(callback: (String) -> Unit) {
        callback(ThemeCache.defaultThemeData)
    }

    @Throws(JSONException::class)
    override fun updateNativeThemeData(themeDataStr: String, callback: (Boolean) -> Unit) {
        // No JSON is parsed here. The string is stored as given.
        ThemeCache.themeData = themeDataStr
        callback(true)
    }

    override fun preEmployee(callback: (List<*>) -> Unit) {
        // Each employee becomes a map with the employee id and first name.
        callback(UserManager.getEmployees().map { mapOf("id" to it.employeeId, "name" to it.firstName) })
    }

    override fun potentialFlatmateTypes(callback: (List<*>) -> Unit) {
        // Each lookup method from here on reads every row of its LitePal table and maps key to
        // "id" and name to "name". An empty table yields an empty list.
        callback(
            LitePal.findAll(FlatmateTypeData::class.java)
                .map { mapOf("id" to it.key, "name" to it.name) })
    }

    override fun demandHouseType(callback: (List<*>) -> Unit) {
        callback(
            LitePal.findAll(DemandHouseTypeData::class.java)
                .map { mapOf("id" to it.key, "name" to it.name) })
    }

    override fun demandPoint(callback: (List<*>) -> Unit) {
        callback(
            LitePal.findAll(DemandPointData::class.java).map { mapOf("id" to it.key, "name" to it.name) }
        )
    }

    override fun paperWork(callback: (List<*>) -> Unit) {
        callback(
            LitePal.findAll(IdCardTypeData::class.java).map { mapOf("id" to it.key, "name" to it.name) }
        )
    }

    override fun country(callback: (List<*>) -> Unit) {
        callback(
            LitePal.findAll(CountryData::class.java).map { mapOf("id" to it.key, "name" to it.name) }
        )
    }

    override fun job(callback: (List<*>) -> Unit) {
        callback(
            LitePal.findAll(JobData::class.java).map { mapOf("id" to it.key, "name" to it.name) }
        )
    }

    override fun potentialHouseModel(callback: (List<*>) -> Unit) {
        callback(
            LitePal.findAll(HouseModelData::class.java).map { mapOf("id" to it.key, "name" to it.name) }
        )
    }

    override fun potentialHouseState(callback: (List<*>) -> Unit) {
        callback(
            LitePal.findAll(HouseStateData::class.java).map { mapOf("id" to it.key, "name" to it.name) }
        )
    }

    override fun bank(callback: (List<*>) -> Unit) {
        callback(
            LitePal.findAll(BankData::class.java).map { mapOf("id" to it.key, "name" to it.name) }
        )
    }


    /**
     * Intentionally does nothing on this platform.
     */
    override fun updateApplicationIconBadgeNumber(number: Int) {}

    override fun isConfiguredWxappId(callback: (Boolean) -> Unit) {
        callback(WXShareUtils.isAbleShare)
    }

    override fun isWeChatInstalled(callback: (Boolean) -> Unit) {
        callback(WXShareUtils.isWXAppInstalled)
    }


    override fun printTransation(source: String, billList: String, callback: (Boolean) -> Unit) {
        PrintDetailUtils.printTransaction(source, billList)
        // True is reported once printTransaction returns.
        callback(true)
    }


    /**
     * Lazy, so the preferences are created on the first getData or setData call, using the
     * application context.
     */
    private val prefs by lazy {
        PreferenceManager.getDefaultSharedPreferences(AppProvider.context)
    }
}
