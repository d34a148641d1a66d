/*
 * Keeps a local LitePal copy of server-provided lookup settings in step with the server: cities
 * with their areas and roads, banks, jobs, ID card types and other option lists. refresh compares
 * per-key hashes stored in SettingHashData with a fresh hash map from SettingsService and requests
 * only the keys whose hash changed. It hands the result to writeSettingsListToSQLite, which passes
 * each key to a writer that empties that key's table and refills it. Each writer, and the area
 * request that follows the city list, runs in its own GlobalScope coroutine on Dispatchers.IO, and
 * nothing awaits these coroutines.
 */
package com.brarato.common

import com.brarato.base.net.Net
import com.brarato.base.net.NetErrorHandler
import com.brarato.base.net.onError
import com.brarato.service.api.SettingsService
import com.brarato.service.entity.litepal.BankData
import com.brarato.service.entity.litepal.CityAreaData
import com.brarato.service.entity.litepal.CityAreaRoadData
import com.brarato.service.entity.litepal.CityData
import com.brarato.service.entity.litepal.ConfigData
import com.brarato.service.entity.litepal.ContractRelationData
import com.brarato.service.entity.litepal.ContractTagData
import com.brarato.service.entity.litepal.CountryData
import com.brarato.service.entity.litepal.DemandHouseTypeData
import com.brarato.service.entity.litepal.DemandPointData
import com.brarato.service.entity.litepal.FlatmateTypeData
import com.brarato.service.entity.litepal.HouseModelData
import com.brarato.service.entity.litepal.HouseStateData
import com.brarato.service.entity.litepal.IdCardTypeData
import com.brarato.service.entity.litepal.JobData
import com.brarato.service.entity.litepal.LivingCostTypeData
import com.brarato.service.entity.litepal.OrientationData
import com.brarato.service.entity.litepal.RoomTypeData
import com.brarato.service.entity.litepal.SettingHashData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.litepal.LitePal
import org.litepal.crud.LitePalSupport
import org.litepal.extension.deleteAll
import org.litepal.extension.findAll

class Settings {

    /**
     * Setting keys this class tracks; online hashes for other keys are dropped, and the order here
     * is the order of keys sent in the settings request.
     */
    private val careKeys = listOf(
        "citylist",
        "country",
        "bank",
        "job",
        "idcardtypes",
        "potentialflatmatetype",
        "demandhousetype",
        "demandpoint",
        "orientation",
        "livingcosttypelist",
        "potentialhousemodel",
        "potentialhousestate",
        "roomtype",
        "channel",
        "config",
        "contactrelationship",
        "contags"
    )

    /**
     * 刷新SQLite设置表
     */
    fun refresh() {
        // The whole refresh runs on Dispatchers.IO, so refresh returns as soon as the coroutine is
        // launched.
        GlobalScope.launch(Dispatchers.IO + NetErrorHandler) {
            val cityList = LitePal.findAll<CityData>()
            val idCardTypeData = IdCardTypeData.findByKey(1)
            // 本地城市或证件类型数据缺失时清空本地hash，强制全量刷新
            if (cityList.isEmpty() || idCardTypeData == null)
                LitePal.deleteAll<SettingHashData>()
            // Read after the possible clear above, so a cleared table yields an empty list and the
            // branch below sends every key in careKeys.
            val localHashDataList = LitePal.findAll<SettingHashData>()
            // These hashes are written to SettingHashData after the settings request below returns,
            // and only for keys in careKeys.
            val onlineHashData = Net.jsonRetrofit.create(SettingsService::class.java).settingsHasHList()
            // 筛选需要被刷新的key
            val sendingKeys =
                if (localHashDataList.isEmpty()) careKeys
                else careKeys.filter { key ->
                    key in onlineHashData && localHashDataList.none { it.key == key && it.value == onlineHashData[key] }
                }
            // A key is sent when the server lists it and no stored row has the same key and hash.
            // For example, local bank=a1 with online bank=a2 sends bank, while a careKey missing
            // from the online map is skipped. When nothing has changed, no settings request is
            // made but the hashes are still saved.
            if (sendingKeys.isNotEmpty()) {
                // 请求key集合对应的设置数据, 并刷新本地到SQLite数据库
                val settingsList = Net.rxRetrofit
                    .create(SettingsService::class.java)
                    .getSettingsList(sendingKeys)
                // The writers it calls launch their own coroutines, so the hash save below does
                // not wait for the tables to be rewritten.
                writeSettingsListToSQLite(settingsList, sendingKeys)
            }
            // 顺手把列表的hash保存起来
            saveHashData(onlineHashData)
        }.onError { _, _ -> }
    }

    /**
     * 保存HashList
     */
    private fun saveHashData(onlineHashData: Map<String, String>) {
        // Rows are added without emptying SettingHashData first. refresh only checks whether any
        // row matches the current key and hash, so older rows for the same key do not block a
        // match.
        onlineHashData.filterKeys { careKeys.contains(it) }
            .map {
                val model = SettingHashData()
                model.key = it.key
                model.value = it.value
                model
            }.saveSQL()
    }

    /**
     * 刷新设置数据到SQLite表
     * @param settings 设置数据
     * @param whiteList 需要刷新的key
     */
    private fun writeSettingsListToSQLite(settings: Map<String, Any?>, whiteList: List<String>) {
        // 存储城市列表
        saveCity(whiteList, settings)
        // 存储生活费类型
        saveLivingCostType(whiteList, settings)
        // 存储工作列表
        settings.save<JobData>(whiteList, "job") { JobData(it.key.toInt(), it.value) }
        // 存储银行列表
        settings.save<BankData>(whiteList, "bank") { BankData(it.key, it.value) }
        // 存储国家列表
        settings.save<CountryData>(whiteList, "country") { CountryData(it.key, it.value) }
        // 存储证件类型
        settings.save<IdCardTypeData>(whiteList, "idcardtypes") { IdCardTypeData(it.key.toInt(), it.value) }
        // 存储同住人类型
        settings.save<FlatmateTypeData>(whiteList, "potentialflatmatetype") { FlatmateTypeData(it.key.toInt(), it.value) }
        // 存储需求房型
        settings.save<DemandHouseTypeData>(whiteList, "demandhousetype") { DemandHouseTypeData(it.key, it.value) }
        // 存储诉求点
        settings.save<DemandPointData>(whiteList, "demandpoint") { DemandPointData(it.key, it.value) }
        // 存储朝向
        settings.save<OrientationData>(whiteList, "orientation") { OrientationData(it.key.toInt(), it.value) }
        // 存储房间类型
        settings.save<RoomTypeData>(whiteList, "roomtype") { RoomTypeData(it.key.toInt(), it.value) }
        // 存储户型
        settings.save<HouseModelData>(whiteList, "potentialhousemodel") { HouseModelData(it.key.toInt(), it.value) }
        // 存储房屋状态
        settings.save<HouseStateData>(whiteList, "potentialhousestate") { HouseStateData(it.key.toInt(), it.value) }
        // 存储平台配置
        settings.save<ConfigData>(whiteList, "config") { ConfigData(it.key, it.value) }
        // 存储合同关系
        settings.save<ContractRelationData>(whiteList, "contactrelationship") { ContractRelationData(it.key, it.value) }
        // 存储合同标签
        settings.save<ContractTagData>(whiteList, "contags") { ContractTagData(it.key, it.value) }
    }

    /**
     * 保存城市列表
     */
    private fun saveCity(keys: List<String>, settings: Map<String, Any?>): Job =
        GlobalScope.launch(Dispatchers.IO + NetErrorHandler) {
            // The table is emptied before parsing, so a missing or malformed citylist leaves
            // CityData empty and no area request is made.
            if (keys.contains("citylist")) {
                LitePal.deleteAll<CityData>()
                // 只接受元素全部为Map的列表
                @Suppress("UNCHECKED_CAST")
                val settingsList = (settings["citylist"] as? List<*>)
                    ?.takeIf { list -> list.all { it is Map<*, *> } } as List<Map<String, Any?>>?
                settingsList?.map {
                    val model = CityData()
                    // optString stores a null field as the text "null" and throws
                    // IllegalArgumentException for a numeric field, which stops the rest of this
                    // coroutine after CityData was already emptied.
                    model.chName = it["chName"].optString()
                    model.enName = it["enName"].optString()
                    model.cityId = it["id"].optString()
                    model.name = it["name"].optString()
                    model.parentId = it["parentId"].optInt()
                    model
                }?.saveSQL()
                // Called only after saveSQL has stored the cities, because writeCityAreaToSQLite
                // looks up those saved CityData rows to link each area to its city.
                updateCityList(settingsList)
            }
        }

    /**
     * 保存生活费类型列表
     */
    private fun saveLivingCostType(whiteList: List<String>, settings: Map<String, Any?>) {
        // The table is emptied before the list is parsed. A list holding any non-Map element is
        // discarded whole, which leaves LivingCostTypeData empty.
        if (whiteList.contains("livingcosttypelist")) {
            saveData<LivingCostTypeData> {
                @Suppress("UNCHECKED_CAST")
                val settingsList = (settings["livingcosttypelist"] as? List<*>)
                    ?.takeIf { list -> list.all { it is Map<*, *> } } as List<Map<String, Any?>>?
                settingsList?.map {
                    LivingCostTypeData(
                        it["id"].optInt(),
                        it["name"].optString()
                    )
                }
            }
        }
    }

    /**
     * 根据城市列表请求区域数据
     */
    private fun updateCityList(cityList: List<Map<String, Any?>>?) {
        // A null or empty list skips the area request, so the existing CityAreaData and
        // CityAreaRoadData rows stay untouched.
        if (!cityList.isNullOrEmpty()) {
            GlobalScope.launch(Dispatchers.IO + NetErrorHandler) {
                // City ids are sent as strings, in the order of the received list.
                val areaInfo = cityList.map { it["id"].optString() }
                val areaResponse = Net.jsonRetrofit.create(SettingsService::class.java)
                    .getCityAreaList(areaInfo)
                writeCityAreaToSQLite(areaResponse)
            }
        }
    }

    /**
     * 缓存区域列表到SQLite数据库
     */
    @Suppress("UNCHECKED_CAST")
    private fun writeCityAreaToSQLite(cityAreaResponse: Map<String, Any?>) {
        // The response is read as city id → (area id → area info), and each area info's
        // distinctList maps road id to road name. Cities are loaded before both area tables are
        // emptied.
        val cityList = LitePal.findAll(CityData::class.java)
        LitePal.deleteAll<CityAreaData>()
        LitePal.deleteAll<CityAreaRoadData>()
        for (entry in cityAreaResponse.entries) {
            // An area whose city id matches no stored CityData row is saved with cityId 0.
            val cityDataId =
                cityList.find { it.cityId == entry.key }?.id ?: 0L
            // A city whose value is not a map with String keys and non-null values is skipped with
            // all its areas.
            val areaResponses =
                (entry.value as? Map<*, *>)?.takeIf { map ->
                    map.keys.all { it is String } && map.values.all { it != null }
                } as Map<String, Any>?

            if (areaResponses != null) {
                for (areaEntry in areaResponses.entries) {
                    // An invalid area info still produces an area row, named "null" and with no
                    // roads.
                    val areaInfo = (areaEntry.value as? Map<*, *>)?.takeIf { map ->
                        map.keys.all { it is String } && map.values.all { it != null }
                    } as Map<String, Any>?

                    val model = CityAreaData()
                    model.name = areaInfo?.get("name").optString()
                    model.areaId = areaEntry.key
                    model.cityId = cityDataId
                    val cityAreaRoadList: MutableList<CityAreaRoadData> = mutableListOf()
                    // A distinctList with any non-String key or value yields no roads for this
                    // area.
                    val distinctList = (areaInfo?.get("distinctList") as? Map<*, *>)?.takeIf { map ->
                        map.keys.all { it is String } && map.values.all { it is String }
                    } as Map<String, String>?
                    if (distinctList != null) {
                        for (distinctEntry in distinctList.entries) {
                            val cityAreaRoadModel = CityAreaRoadData()
                            cityAreaRoadModel.roadId = distinctEntry.key
                            cityAreaRoadModel.name = distinctEntry.value
                            cityAreaRoadList.add(cityAreaRoadModel)
                        }
                    }
                    model.cityAreaRoadDataList = cityAreaRoadList
                    // Roads are saved first, then the area that holds them in
                    // cityAreaRoadDataList.
                    cityAreaRoadList.saveSQL()
                    model.save()
                }
            }
        }
    }

    // region 辅助方法

    private inline fun <reified T : LitePalSupport> Map<*, *>.save(
        keys: List<String>,
        key: String,
        noinline transform: (Map.Entry<String, String>) -> T
    ) {
        // The value under key is cast to Map<String, String> without checking entry types.
        // Transforms in writeSettingsListToSQLite that call toInt throw NumberFormatException on a
        // non-numeric key, and by then the table has already been emptied.
        if (keys.contains(key)) {
            saveData<T> {
                @Suppress("UNCHECKED_CAST")
                (this[key] as? Map<String, String>)?.map(transform)
            }
        }
    }

    // 清空T对应的表后写入task返回的数据
    private inline fun <reified T : LitePalSupport>
            saveData(noinline task: () -> List<T>?) {
        // Delete and task run inside the same coroutine, so parsing happens on Dispatchers.IO and
        // the table is left empty when task returns null.
        GlobalScope.launch(Dispatchers.IO + NetErrorHandler) {
            LitePal.deleteAll<T>()
            task.invoke()?.saveSQL()
        }
    }

    private fun <T : LitePalSupport> List<T>.saveSQL() {
        // Saves the whole list in one LitePal call.
        LitePal.saveAll(this)
    }

    private fun Any?.optString(): String {
        // Any Number fails this check with IllegalArgumentException, while null yields the string
        // "null".
        require(this !is Number) { "Number should not be cast to String" }
        return toString()
    }

    /**
     * Only Double values convert, truncating toward zero: 3.7 becomes 3, while null, Int or String
     * values become 0.
     */
    private fun Any?.optInt(): Int = (this as? Double)?.toInt() ?: 0

    // endregion

}
