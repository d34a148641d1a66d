/*
 * Builds and fills form entries for a contract's room items and prepaid living costs.
 * getDefaultItems asks GoodsDeliveryService for defaults and hands the returned list to one of two
 * setters, chosen by type. Each setter wraps the list in RoomItems or LivingCosts and writes it to
 * the form under "roomItems" or "preLivingCost". The string helpers parse a JSON array. When the
 * result is non-empty, they append a PushElement under the same key, and its click handler
 * forwards to the caller's callback.
 */
package com.brarato.modules.contract.ui.fragment.model

import com.google.gson.Gson
import com.trello.rxlifecycle3.LifecycleProvider
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.utils.LogUtil
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.PushElement
import com.brarato.service.api.GoodsDeliveryService
import com.brarato.service.entity.response.ContractResource
import org.json.JSONArray

class GoodDeliveryOperate {

    companion object {

        /**
         *  获取房间物品和生活费用的默认值
         */
        fun getDefaultItems(form: Form, type: Int, bizType: Int, houseId: Int, roomId: Int,
                            lifecycleProvider: LifecycleProvider<*>) {
            // All four values go to getRoomItems as query parameters. The same type value then
            // decides, in the callback, how the response is applied.
            val map1 = HashMap<String, Any>()
            map1["bizType"] = bizType
            map1["houseId"] = houseId
            map1["roomId"] = roomId
            map1["type"] = type
            // The response handler is registered through enqueue together with lifecycleProvider,
            // and it receives the returned resource list.
            Net.rxRetrofit
                    .create(GoodsDeliveryService::class.java)
                    .getRoomItems(map1)
                    .enqueue(lifecycleProvider) {
                        // Only type 1 fills room items. Any other value, for example 2, is treated
                        // as living costs.
                        if (type == 1) {
                            setRoomItemsValue(it, form)
                        } else {
                            setLivingCostValue(it, form)
                        }
                    }
        }

        internal fun setRoomItemsValue(contractResources: List<ContractResource>, form: Form) {
            // An empty response leaves the form's current value untouched instead of clearing it.
            if (contractResources.isEmpty()) {
                return
            }
            val roomItem = RoomItems()
            val roomItemList = ArrayList<RoomItem>()
            for (resource in contractResources) {
                // Each resource is mapped field by field into RoomItem.Server and converted with
                // serverToRoomItem. The response order is kept.
                val item = RoomItem.Server(resource.typeId, resource.subTypeId, resource.itemId, resource.way
                        , resource.count, resource.remark).serverToRoomItem()
                roomItemList.add(item)
            }
            roomItem.roomItems = roomItemList
            val map = HashMap<String, Any>()
            // Uses the same key as the element built in createRoomItemsElement, so the value lands
            // on that element.
            map["roomItems"] = roomItem
            form.setValue(map)
        }


        internal fun setLivingCostValue(contractResources: List<ContractResource>, form: Form) {
            if (contractResources.isEmpty()) {
                return
            }
            val costs = LivingCosts()
            val livingCostList = ArrayList<LivingCost>()
            for (resource in contractResources) {
            }
            costs.livingCosts = livingCostList
            val map = HashMap<String, Any>()
            // Matches the key of the element created in createLivingCostElement.
            map["preLivingCost"] = costs
            form.setValue(map)
        }


        /**
         * 将Str转化为List
         */
        fun getRoomItems(roomItemsStr: String): ArrayList<RoomItem> {
            val gson = Gson()
            val roomItemList = ArrayList<RoomItem>()
            try {
                val jsonArray = JSONArray(roomItemsStr)
                for (i in 0 until jsonArray.length()) {
                    // Each array entry is turned back into a JSON string so Gson can decode it
                    // into RoomItem.Server before it is converted.
                    val resource = gson.fromJson(jsonArray.get(i).toString(), RoomItem.Server::class.java)
                    val item = resource.serverToRoomItem()
                    roomItemList.add(item)
                }
                return roomItemList
            } catch (e: Exception) {
                // A parse failure is logged, not thrown, and items read before it are kept. If the
                // third entry fails, the list holds two items.
                LogUtil.w(e.toString())
            }

            return roomItemList
        }

        fun getLivingCosts(livingCostStr: String): ArrayList<LivingCost> {
            val roomItemList = ArrayList<LivingCost>()
            try {
                val jsonArray = JSONArray(livingCostStr)
                for (i in 0..jsonArray.length()) {
                }
            } catch (e: Exception) {
                // Exceptions are logged, so callers get a list back instead of an error.
                LogUtil.w(e.toString())
            }
            return roomItemList

        }

        /**
         * 将房间物品展示创建为PushElement
         */
        fun createRoomItemsElement(roomItemsStr: String, elements: MutableList<Element<*>>, method: (Element<RoomItems>) -> Unit) {
            val items = RoomItems()
            var rms = getRoomItems(roomItemsStr)
            // An empty or unparsable string adds no element, and the caller's list is left as it
            // was.
            if (rms.isEmpty()) return
            items.roomItems = rms
            // The displayed value is the fixed text "查看" rather than the item data. A click passes
            // the element to method.
            val itemsElement = PushElement.createElement<RoomItems>("roomItems")
                    .onClick(RoomItemsElementConsumer(method))
                    .setValue(items)
                    .setTitle("房间物品")
                    .setDisplayValue { "查看" }
            elements.add(itemsElement)
        }

        /**
         * 将生活费用生成为PushElement
         */
        fun createLivingCostElement(livingCostStr: String, elements: MutableList<Element<*>>, method: (Element<LivingCosts>) -> Unit) {
            var costs = LivingCosts()
            val livingCosts = getLivingCosts(livingCostStr)
            // No element is appended when parsing yields nothing.
            if (livingCosts.isEmpty()) return
            costs.livingCosts = livingCosts
            val livingCostsElement = PushElement.createElement<LivingCosts>("preLivingCost")
                    .onClick(LivingCostElementConsumer(method))
                    .setValue(costs)
                    .setDisplayValue { "查看" }
                    .setTitle("生活费用")
            elements.add(livingCostsElement)
        }

    }
}
