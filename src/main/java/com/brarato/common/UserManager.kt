/*
 * Caches the signed-in user's permission codes, preferences, employee lists, department trees,
 * setting items and post-employee lists, both in memory and as JSON in SharedPreferences. The
 * @Synchronized getters fill a null field from its file on first read. refreshRequests starts
 * separate IO coroutines that fetch each item, store it in its field under the object's lock and
 * then write it to disk. attach must come before any disk access, because every read or write
 * returns empty, returns null or is dropped when the context is gone. logout clears the files and
 * nulls every field. The lower half builds filtered option lists from the cached preferences,
 * taking the owner (fl) or renter (fm) branch by isOwner.
 */
package com.brarato.common

import android.content.Context
import cn.jpush.android.api.JPushInterface
import com.google.gson.Gson
import com.hyphenate.chat.EMClient
import com.brarato.base.cache.ThemeCache
import com.brarato.base.cache.UserCache
import com.brarato.base.net.FaradayErrorHandler
import com.brarato.base.net.Net
import com.brarato.base.net.NetErrorHandler
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.clearPref
import com.brarato.ext.GsonType
import com.brarato.ext.toJsonString
import com.brarato.modules.house.service.api.HouseService
import com.brarato.modules.message.data.api.MessageApi
import com.brarato.modules.usercenter.service.api.LoginService
import com.brarato.modules.wallet.service.api.WalletService
import com.brarato.service.api.GoodsDeliveryService
import com.brarato.service.api.SettingsService
import com.brarato.service.entity.litepal.CityData
import com.brarato.service.entity.litepal.Feature
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.service.entity.response.CycleModel
import com.brarato.service.entity.response.DepartLevel
import com.brarato.service.entity.response.Employee
import com.brarato.service.entity.response.PermissionResponse
import com.brarato.service.entity.response.PostEmployeeResponse
import com.brarato.service.entity.response.PreferencesResponse
import com.brarato.service.entity.response.SettingItem
import faraday.utils.NotificationKey
import faraday.utils.notifyFlutter
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.litepal.LitePal

/**
 * 存储个人信息
 */
object UserManager {
    /**
     * Each SP_ constant is both the SharedPreferences file name and the single string key stored
     * inside that file, and deleteFiles clears every one of them.
     */
    private const val SP_PERMISSION = "sp_permissionCodes"
    private const val SP_PREFERENCE = "sp_preference"
    private const val SP_EMPLOYEES = "sp_employees"
    private const val SP_SETTING_ITEM = "sp_settingItem"
    private const val SP_DEPART_LEVEL = "sp_departLevel" // 部门及员工列表
    private const val SP_POST_EMPLOYEE = "sp_post_employee"
    private const val SP_DEPART_NO_LIMIT = "sp_depart_no_limit" // 部门及员工列表

    /** The description of the payment type that is picked when nothing else is the default. */
    const val CHECK_MUST = "默认"
    /**
     * Held weakly, so it does not keep the context alive; once it is null or collected, reads give
     * null or empty results and writes are skipped without error.
     */
    private var contextRef: WeakReference<Context>? = null

    /**
     * A null field means "not loaded yet"; it is set by its getter's disk read, by a refresh
     * coroutine, or back to null by logout.
     */
    private var permissionCodes: PermissionResponse? = null // 权限码
    private var preference: PreferencesResponse? = null // 配置项
    private var employees: List<Employee>? = null // 员工列表
    private var departLevel: List<List<DepartLevel>>? = null // 部门及员工列表
    private var departNoLimit: List<List<DepartLevel>>? = null // 部门及员工列表 (不限制 selfLimit)
    private var settingItems: List<SettingItem>? = null
    private var postEmployees: List<List<PostEmployeeResponse>>? = null

    /**
     * 依附到当前应用上下文，便于实现一些缓存
     */
    fun attach(context: Context) {
        contextRef = WeakReference(context)
    }

    /**
     * Without a context this returns null; a missing key reads as an empty string, which Gson
     * turns into null rather than throwing.
     */
    private inline fun <reified T> readFile(key: String): T? {
        val ctx = contextRef?.get() ?: return null
        val json = ctx.getSharedPreferences(key, Context.MODE_PRIVATE).getString(key, "")!!
        return Gson().fromJson<T>(json, T::class.java)
    }


    /**
     * The Any check runs only after a context is found, so with no context an empty list is
     * returned without validating T; the element type is rebuilt through GsonType as ArrayList of
     * T.
     */
    private inline fun <reified T> readList(key: String): MutableList<T> {
        val ctx = contextRef?.get() ?: return mutableListOf<T>()
        val json = ctx.getSharedPreferences(key, Context.MODE_PRIVATE).getString(key, "")!!
        require(T::class.java != Any::class.java) { "Generic Type should not be Any!" }
        return if (json.isEmpty()) mutableListOf<T>()
        else Gson().fromJson(
            json,
            GsonType(ArrayList::class.java, T::class.java)
        )
    }


    /**
     * Builds an ArrayList<ArrayList<T>> type. A missing file or missing context yields a new empty
     * list, which the getters cache as non-null, so they keep returning it until a refresh or
     * logout replaces the field.
     */
    private inline fun <reified T> readTwoList(key: String): MutableList<MutableList<T>> {
        val ctx = contextRef?.get() ?: return mutableListOf()
        val json = ctx.getSharedPreferences(key, Context.MODE_PRIVATE).getString(key, "")!!
        if (json.isEmpty()) return mutableListOf()
        val second = GsonType(ArrayList::class.java, T::class.java)
        val type = GsonType(ArrayList::class.java, second)
        return Gson().fromJson(json, type)
    }


    /**
     * Null content is ignored, so an earlier file survives a null result; apply() schedules the
     * write and returns without waiting for it.
     */
    internal fun writeFile(content: Any?, fileName: String) {
        if (content == null) return
        val ctx = contextRef?.get() ?: return
        val edit = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit()
        edit.putString(fileName, content.toJsonString()).apply()
    }

    /**
     * 清空所有文件
     */
    internal fun deleteFiles() {
        // Only the files are cleared here; the in-memory fields are nulled separately in logout.
        clearPref(SP_PERMISSION)
        clearPref(SP_PREFERENCE)
        clearPref(SP_EMPLOYEES)
        clearPref(SP_SETTING_ITEM)
        clearPref(SP_DEPART_LEVEL)
        clearPref(SP_POST_EMPLOYEE)
        clearPref(SP_DEPART_NO_LIMIT)
    }

    // ################################  获取缓存属性方法   ####################################

    @Synchronized
    private fun readPermissionCodes(): PermissionResponse? {
        // When the file is empty, Gson yields null, the field stays null and the file is read
        // again on the next call.
        if (permissionCodes == null) {
            val json =
                contextRef?.get()?.getSharedPreferences(SP_PERMISSION, Context.MODE_PRIVATE)?.getString(
                    SP_PERMISSION,
                    ""
                ) ?: ""
            permissionCodes = Gson().fromJson(json, PermissionResponse::class.java)
        }
        return permissionCodes
    }

    /**
     * 用于判断用户是否有某些权限
     */
    fun hasPermission(permission: String): Boolean {
        // "SUPER" satisfies any requested code; with no codes loaded the comparison with true
        // makes the result false.
        return readPermissionCodes()?.codeList?.let {
            it.contains("SUPER") || it.contains(permission)
        } == true
    }


    /**
     * 折扣权限
     */
    fun discountPermission() = readPermissionCodes()?.discountType ?: 0

    /**
     * 判断用户是否有"SUPER"权限
     */
    fun isSuperPermission() = readPermissionCodes()?.codeList?.contains("SUPER") == true

    fun getPermissionCodes(): List<String> = readPermissionCodes()?.codeList ?: emptyList()


    /**
     * 签约日期段是否锁定(业主不需要该标志)
     */
    fun isOpenContractFixed(isOwner: Boolean): Boolean {
        // Always false for owners; for renters it is true only when fmSpanFixed is 1 and the user
        // is not the super master, and false when preferences or contractCheck are missing.
        return !isOwner && getPreference()?.contractCheck?.let {
            it.fmSpanFixed == 1 && !UserCache.isSuperMaster()
        } ?: false
    }

    @Synchronized
    fun getPreference(): PreferencesResponse? {
        if (preference == null) {
            val json = contextRef?.get()?.getSharedPreferences(SP_PREFERENCE, Context.MODE_PRIVATE)?.getString(
                SP_PREFERENCE, ""
            ) ?: ""
            preference = Gson().fromJson(json, PreferencesResponse::class.java)
        }
        return preference
    }

    /**
     * 员工对象[Employee]的集合，单集合
     */
    @Synchronized
    fun getEmployees(): List<Employee> {
        // Unlike permission codes, an empty file is cached as an empty mutable list, so it is not
        // read again.
        if (employees == null) {
            val json = contextRef?.get()?.getSharedPreferences(SP_EMPLOYEES, Context.MODE_PRIVATE)?.getString(
                SP_EMPLOYEES, ""
            ) ?: ""
            employees = if (json.isEmpty()) mutableListOf()
            else Gson().fromJson(
                json,
                GsonType(ArrayList::class.java, Employee::class.java)
            )
        }
        // The fallback covers Gson returning null, for instance when the stored text is the JSON
        // literal null.
        return employees ?: emptyList()
    }

    /**
     * 员工对象[DepartLevel]的集合，双重集合
     */
    @Synchronized
    fun getDepartLevel(): List<List<DepartLevel>> {
        // Holds the tree fetched with selfLimit; getDepartLevelWithNoLimit reads the same shape
        // from a separate file.
        if (departLevel == null) {
            departLevel = readTwoList<DepartLevel>(SP_DEPART_LEVEL)
        }
        return departLevel ?: emptyList()
    }

    /**
     * 员工对象[DepartLevel]的集合，双重集合（不限制 selfLimit）
     */
    @Synchronized
    fun getDepartLevelWithNoLimit(): List<List<DepartLevel>> {
        if (departNoLimit == null) {
            departNoLimit = readTwoList<DepartLevel>(SP_DEPART_NO_LIMIT)
        }
        return departNoLimit ?: emptyList()
    }

    /**
     * 员工对象[PostEmployeeResponse]的集合，双重集合
     */
    @Synchronized
    fun getPostEmployees(): List<List<PostEmployeeResponse>> {
        if (postEmployees == null) {
            postEmployees = readTwoList<PostEmployeeResponse>(SP_POST_EMPLOYEE)
        }
        return postEmployees ?: emptyList()
    }

    /**
     * Same lazy pattern as getEmployees, with an empty file cached as an empty list.
     */
    @Synchronized
    fun getSettingItems(): List<SettingItem> {
        if (settingItems == null) {
            val json = contextRef?.get()?.getSharedPreferences(SP_SETTING_ITEM, Context.MODE_PRIVATE)?.getString(
                SP_SETTING_ITEM, ""
            ) ?: ""
            settingItems = if (json.isEmpty()) mutableListOf()
            else Gson().fromJson(
                json,
                GsonType(ArrayList::class.java, SettingItem::class.java)
            )
        }
        return settingItems ?: emptyList()
    }

    /**
     * 获取默认员工
     * 选不出用户默认员工时，返回本地第一个员工或者 null
     */
    fun getDefaultEmployee(): Employee? {
        val list = getEmployees()
        // Example: cached employees with ids 5 and 7 and UserCache.employeeId 7 give the second
        // one; an id of 9 falls back to the first; an empty list gives null.
        return list.firstOrNull { it.employeeId == UserCache.employeeId } ?: list.firstOrNull()
    }


    // ################################# 刷新缓存属性  #######################################

    /**
     * 所有请求
     */
    fun refreshRequests() {
        // Each refresh only launches a coroutine and returns, so the requests run concurrently and
        // finish in any order; Settings().refresh() runs right after the launches, not after the
        // responses arrive.
        refreshPermissionCode()
        refreshEmployee()
        refreshDepartLevel()
        refreshSettingItem()
        refreshJPushId()
        refreshPostEmployee()
        refreshDepartWithNoLimit()
        refreshPreferences()

        // 最后初始化 Settings 配置
        Settings().refresh()
    }

    private fun load(
        showErrorToast: Boolean = true, block: suspend CoroutineScope.() -> Unit
    ) {
        // The handler catches an exception that escapes the block, so a failed request ends that
        // coroutine before its field or file is touched.
        val exceptionHandler = if (showErrorToast) NetErrorHandler else FaradayErrorHandler
        // GlobalScope ties the work to no lifecycle, so it carries on after the calling screen is
        // gone.
        GlobalScope.launch(Dispatchers.IO + exceptionHandler, CoroutineStart.DEFAULT, block)
    }


    /**
     * 获取配置项
     */
    private fun refreshPreferences() = load {
        val res = Net.jsonRetrofit.create(SettingsService::class.java)
            .preferences()
        // The field is set under the lock and then written to disk outside it, reading the field
        // again rather than res.
        synchronized(UserManager) { preference = res }
        writeFile(preference, SP_PREFERENCE)
    }

    /**
     * 获取部门及员工列表 (selfLimit)
     */
    private fun refreshDepartLevel() = load {
        // The selfLimit flag is the only difference from refreshDepartWithNoLimit; both call
        // getDepartLevel but keep their results in separate fields and files.
        val map = hashMapOf<String, Any>(
            Pair("showEmployee", 1),
            Pair("leafEmployee", 1),
            Pair("selfLimit", 1)
        )

        val res = Net.jsonRetrofit.create(WalletService::class.java)
            .getDepartLevel(map)
        synchronized(UserManager) { departLevel = res }
        writeFile(departLevel, SP_DEPART_LEVEL)
    }

    /**
     * 获取部门及员工列表 (不限制 selfLimit)
     */
    private fun refreshDepartWithNoLimit() = load {
        val map = hashMapOf<String, Any>(
            Pair("showEmployee", 1),
            Pair("leafEmployee", 1)
        )

        val res = Net.jsonRetrofit.create(WalletService::class.java)
            .getDepartLevel(map)
        synchronized(UserManager) { departNoLimit = res }
        writeFile(departNoLimit, SP_DEPART_NO_LIMIT)
    }

    /**
     * 获取员工权限码
     */
    private fun refreshPermissionCode() = load {
        val res = Net.jsonRetrofit.create(LoginService::class.java)
            .permissionCode()
        synchronized(UserManager) { permissionCodes = res }
        writeFile(permissionCodes, SP_PERMISSION)

        // Sent on the main thread after the new codes are in memory, so listeners that call
        // hasPermission see the refreshed values.
        withContext(Dispatchers.Main) {
            notifyFlutter(NotificationKey.PermissionRefresh)
        }
    }

    /**
     * 获取员工信息
     */
    private fun refreshEmployee() = load {
        val res = Net.jsonRetrofit.create(LoginService::class.java)
            .getEmployee("1").data
        synchronized(UserManager) { employees = res }
        writeFile(employees, SP_EMPLOYEES)
    }

    private fun refreshSettingItem() = load {
        val res = Net.jsonRetrofit.create(GoodsDeliveryService::class.java)
            .settingItems()
            .settingitem
        synchronized(UserManager) { settingItems = res }
        writeFile(settingItems, SP_SETTING_ITEM)
    }

    // 上传jpushId
    private fun refreshJPushId() = load {
        // With no context left, nothing is uploaded; the server's answer to the registration
        // upload is not used.
        val activity = contextRef?.get() ?: return@load
        val res: String = JPushInterface.getRegistrationID(activity)

        val map = HashMap<String, Any>()
        map["rgId"] = res
        map["jpushSourceType"] = 1
        Net.jsonRetrofit.create(MessageApi::class.java).jPushRegisterId(map)
    }

    private fun refreshPostEmployee() = load {
        val res = Net.jsonRetrofit.create(HouseService::class.java)
            .getPostEmployees()
        synchronized(UserManager) { postEmployees = res }
        writeFile(postEmployees, SP_POST_EMPLOYEE)
    }

    /**
     * 退出登录
     */
    fun logout(activity: BaseActivity, callback: () -> Unit) {
        // The server logout comes first; if it throws, none of the local clearing below runs and
        // callback is not called.
        activity.loading {
            Net.jsonRetrofit.create(LoginService::class.java).logout()

            // 退出环信登录
            EMClient.getInstance().logout(true)

            JPushInterface.clearAllNotifications(activity)
            notifyFlutter(NotificationKey.UserLogout)

            // Disk files are cleared before the fields are nulled, so a getter called afterwards
            // finds neither and gets empty or null results.
            ThemeCache.clear()
            UserCache.clear()
            deleteFiles()
            // Taken under the getters' lock so each field resets as one step relative to their
            // lazy loads.
            synchronized(UserManager) {
                permissionCodes = null
                preference = null
                employees = null
                departLevel = null
                departNoLimit = null
                settingItems = null
                postEmployees = null
            }

            callback()
        }
    }

    // ###############################  从 getPreference() 读取的列表  ###################################
    private fun getContract(isOwner: Boolean) = when {
        // Owners read flContract and everyone else fmContract; both give null when preferences are
        // not loaded.
        isOwner -> getPreference()?.flContract
        else -> getPreference()?.fmContract
    }

    /**
     * 押金
     * 业主端 -> flContract -> depositList
     * 租客端 -> fmContract -> depositList
     */
    fun depositList(isOwner: Boolean): List<IdentifiableModel> {
        val contract = getContract(isOwner) ?: return emptyList()
        // Only entries with isShow set are offered; a null list gives an empty result.
        return contract.depositList?.filter { it.isShow } ?: emptyList()
    }

    /**
     * 添加费用
     * 业主端 -> flContract -> addFeeList
     * 租客端 -> fmContract -> addFeeList
     */
    fun addFeeList(isOwner: Boolean): List<IdentifiableModel> {
        val contract = getContract(isOwner) ?: return emptyList()
        // Same filter and owner/renter choice as depositList, applied to addFeeList.
        return contract.addFeeList?.filter { it.isShow } ?: emptyList()
    }

    /**
     * 出房租费用的付款周期（业主端）
     */
    private fun feeOnFlCycleList(): List<IdentifiableModel> = feeOnFlCycleList ?: listOf(
        CycleModel(1, "付1"),
        CycleModel(2, "付2"),
        CycleModel(3, "付3"),
        CycleModel(4, "付4"),
        CycleModel(6, "付6"),
        CycleModel(12, "付12"),
        CycleModel(13, "随租金付"),
        CycleModel(14, "一次付清")
    ).also {
        // The built list is kept in the backing field, so later calls reuse the same instance.
        feeOnFlCycleList = it
    }

    /**
     * These stay null until the matching function first runs and are not reset by logout; both
     * sides build the same eight entries.
     */
    private var feeOnFlCycleList: List<IdentifiableModel>? = null
    private var feeOnFmCycleList: List<IdentifiableModel>? = null

    private fun feeOnFmCycleList(): List<IdentifiableModel> = feeOnFmCycleList ?: listOf(
        CycleModel(1, "付1"),
        CycleModel(2, "付2"),
        CycleModel(3, "付3"),
        CycleModel(4, "付4"),
        CycleModel(6, "付6"),
        CycleModel(12, "付12"),
        CycleModel(13, "随租金付"),
        CycleModel(14, "一次付清")
    ).also {
        feeOnFmCycleList = it
    }

    /**
     * 出房租费用的付款周期
     * 业主端 -> feeOnFlCycleList
     * 租客端 -> feeOnFmCycleList
     */
    fun feeOnCycleList(isOwner: Boolean): List<IdentifiableModel> = if (isOwner)
        /**
         * Owners and renters get separate cached lists with identical content.
         */
        feeOnFlCycleList() else feeOnFmCycleList()


    /**
     * Uses the same three conditions as billList: type 0, level 2 and status 1 must all match.
     */
    fun getBillCostList(): List<IdentifiableModel> =
        getPreference()?.billList?.filter { it.type == 0 && it.level == 2 && it.status == 1 } ?: emptyList()

    /**
     * 合同缴费周期
     * 业主端 -> flContract
     * 租客端 -> fmContract
     */
    fun cycleList(isOwner: Boolean): List<IdentifiableModel> {
        val contract = getContract(isOwner) ?: return emptyList()
        // Keeps only entries with isShow set; a missing contract or cycle list gives an empty
        // list.
        return contract.cycleList
            ?.filter { it.isShow } ?: emptyList()
    }

    fun getDefaultFlCycle(): IdentifiableModel? {
        val contract = getContract(true) ?: return null
        // Looks only at the owner contract and takes the first cycle whose isHobby is true,
        // whether or not it is shown.
        return contract.cycleList?.firstOrNull { it.isHobby == true }
    }


    /**
     * 预收周期
     * 业主端 -> flContract
     * 租客端 -> fmContract
     */
    fun advanceList(isOwner: Boolean): List<IdentifiableModel> {
        val contract = getContract(isOwner) ?: return emptyList()
        // Same isShow filter and owner/renter choice as cycleList, applied to advanceList.
        return contract.advanceList?.filter { it.isShow } ?: emptyList()
    }

    /**
     * 默认业主预收周期
     */
    fun getDefaultFlAdvance(): PreferencesResponse.AdvanceListBean? {
        val contract = getContract(true) ?: return null
        // The first owner advance entry with isHobby set is the default, even if isShow is false.
        return contract.advanceList?.firstOrNull { it.isHobby }
    }


    /**
     * 租赁方式
     * 业主端 -> flReceTypeList
     * 租客端 -> fmReceTypeList
     */
    fun receTypeList(isOwner: Boolean): List<IdentifiableModel> {
        val receType = getPreference()?.receType ?: return emptyList()
        // Owners take flReceTypeList and renters fmReceTypeList from the same receType object.
        val receTypeList = when {
            isOwner -> receType.flReceTypeList
            else -> receType.fmReceTypeList
        }
        return receTypeList?.filter { it.isShow } ?: emptyList()
    }

    /**
     * 默认租赁方式的类型
     */
    fun getDefaultRaceType(isOwner: Boolean): IdentifiableModel? {
        val receType = getPreference()?.receType ?: return null
        val receTypeList = when {
            isOwner -> receType.flReceTypeList
            else -> receType.fmReceTypeList
        }
        // The first entry with isHobby set wins, without checking isShow, so a hidden entry can
        // still be the default.
        return receTypeList?.firstOrNull { it.isHobby }
    }


    /**
     * 收付款科目
     */
    fun billList(): List<IdentifiableModel> = getPreference()?.billList?.filter {
        // An entry must match all three conditions; a missing preference or billList gives an
        // empty list.
        it.status == 1 && it.type == 0 && it.level == 2
    } ?: emptyList()

    /**
     * 银行账户
     */
    fun accounts(): List<Feature> = getPreference()?.accountList?.filter {
        // Applies the same status, type and level conditions as billList to the account list.
        it.status == 1 && it.type == 0 && it.level == 2
    } ?: emptyList()

    /**
     * Returns the first local CityData row with the configured cityId, or null when no row
     * matches.
     */
    fun getDefaultCity(): CityData? = getPreference()?.comm?.cityId?.let {
        // The cityId goes into the query as a string. If it is null, no query runs and the result is null.
        LitePal.where("cityId = ?", it.toString()).findFirst(CityData::class.java)
    }

    /**
     * 租客来源
     */
    fun renterSource(): List<Feature> = getPreference()?.appRenterSource?.filter { it.status == 1 } ?: listOf()

}
