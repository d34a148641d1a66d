/*
 * Describes each Flutter screen the host side can open as a fixed route name plus an optional
 * argument map. Each subclass forwards its constructor values to the base constructor, under keys
 * spelled like its own property names, so callers can read routeName and routeArguments from the
 * base type without knowing the subclass. Screens without input are singleton objects whose
 * arguments stay null. Screens with input are data classes built fresh for each navigation.
 */
package faraday.bridge

/**
 * Because the class is sealed, a when over FlutterRoute can be exhaustive without an else branch.
 * routeArguments defaults to null, not to an empty map, so readers must handle null for
 * argument-less routes.
 */
sealed class FlutterRoute(
    val routeName: String,
    val routeArguments: HashMap<String, Any>? = null
) {

    /**
     * The map is built once at construction from the val properties. The data-class equals,
     * hashCode and copy use only the primary-constructor properties, while copy rebuilds the map
     * through this same constructor call.
     */
    data class QuickFindEmployeePage(val id: String) : FlutterRoute(
        routeName = "quick_find_employee_page",
        routeArguments = hashMapOf("id" to id)
    )

    /**
     * The medias list goes into the map as the same reference, so changes made to that list
     * afterwards also show through routeArguments.
     */
    data class MediaPreviewer(val medias: List<Any>, val initIndex: Int, val canEdit: Boolean) : FlutterRoute(
        routeName = "media_previewer",
        routeArguments = hashMapOf(
            "medias" to medias, "initIndex" to initIndex, "canEdit" to canEdit
        )
    )

    data class VideoPreviewPage(val uri: String, val title: String) : FlutterRoute(
        routeName = "video_preview_page",
        routeArguments = hashMapOf("uri" to uri, "title" to title)
    )

    /**
     * A single shared instance, so every navigation to this route passes null arguments.
     */
    object WalletHomePage : FlutterRoute("wallet_home_page")

    object VerifySmsCode : FlutterRoute("verify_sms_code")

    /**
     * The numbers are boxed into the map as Int and Double, so a receiver gets the original
     * numeric types, for example id 7 and amount 1500.0.
     */
    data class BillSplitPage(
        val id: Int, val amount: Double, val rentAmount: Double, val firstAmount: Double
    ) : FlutterRoute(
        routeName = "bill_split_page",
        routeArguments = hashMapOf(
            "id" to id,
            "amount" to amount,
            "rentAmount" to rentAmount,
            "firstAmount" to firstAmount
        )
    )

    data class RegisterInfoPage(
        val userId: Int, val linkManTel: String
    ) : FlutterRoute("register_info_page", hashMapOf("userId" to userId, "linkManTel" to linkManTel))

    data class PurchaseReplenish(val type: Int) :
        FlutterRoute("purchase_replenish", hashMapOf("type" to type))

    object PurchaseHomePage : FlutterRoute("purchase_home_page")

    data class PurchaseDetailOrders(val id: Int) :
        FlutterRoute("purchase_detail_orders", hashMapOf("id" to id))

    object PromotionPage : FlutterRoute("promotion_page")

    data class PromotionHistoryPage(val data: String) :
        FlutterRoute("promotion_history_page", hashMapOf("data" to data))

    object MainTabPage : FlutterRoute(routeName = "main_tab_page")

    data class MessageImChatPage(
        val conversationId: String,
        val title: String,
        val titleSub: String,
        val photoUrl: String,
        val myPhotoUrl: String
    ) : FlutterRoute(
        routeName = "message_im_chat_page",
        routeArguments = hashMapOf(
            "conversationId" to conversationId,
            "title" to title,
            "titleSub" to titleSub,
            "photoUrl" to photoUrl,
            "myPhotoUrl" to myPhotoUrl
        )
    )

    data class MessageIdPage(val msgBizType: Int, val title: String) : FlutterRoute(
        routeName = "message_id_page",
        routeArguments = hashMapOf("msgBizType" to msgBizType, "title" to title)
    )

    /**
     * The unnamed second argument follows a named one in its own position, so it still binds to
     * routeArguments.
     */
    data class HouseHistoryContractPage(val bizType: Int, val houseId: Int, val roomId: Int) : FlutterRoute(
        routeName = "house_history_contract_page",
        hashMapOf("bizType" to bizType, "houseId" to houseId, "roomId" to roomId)
    )

    data class HouseMediaPage(val houseId: Int, val roomId: Int, val bizType: Int, val medias: List<Any>) : FlutterRoute(
        routeName = "house_media_page",
        hashMapOf("houseId" to houseId, "roomId" to roomId, "bizType" to bizType, "medias" to medias)
    )

    object PaymentNewPage : FlutterRoute(routeName = "payment_new_page")

    data class HelpPayPage(val id: Int) : FlutterRoute(routeName = "help_pay_page", hashMapOf("id" to id))

    data class ErpReserveDetail(val id: Int) : FlutterRoute(routeName = "erp_reserve_detail", hashMapOf("id" to id))

    object DemoPage : FlutterRoute("demo_page")

    /**
     * The argument to the base constructor is positional. Its order, name first and then the map,
     * must match the base constructor.
     */
    data class UnConfirmContractDetailPage(val contractId: Int, val type: Int, val reviewContractId: Int) :
        FlutterRoute(
            "un_confirm_contract_detail_page",
            hashMapOf(
                "contractId" to contractId,
                "type" to type,
                "reviewContractId" to reviewContractId
            )
        )

    data class ContractDetailPage(val contractId: Int, val tabIndex: Int) : FlutterRoute(
        routeName = "contract_detail_page",
        routeArguments = hashMapOf("contractId" to contractId, "tabIndex" to tabIndex)
    )

    object RelateMiniProgram : FlutterRoute(routeName = "relate_mini_program")

    data class ContractSignCodePage(val contractId: Int, val haveSendSms: Boolean, val isUnConfirm: Boolean) : FlutterRoute(
        routeName = "contract_sign_code_page",
        routeArguments = hashMapOf(
            "contractId" to contractId,
            "haveSendSms" to haveSendSms,
            "isUnConfirm" to isUnConfirm
        )
    )

    data class ContractBindingPage(val contractId: Int, val channelType: Int, val isLandlord: Int) : FlutterRoute(
        routeName = "contract_binding_page",
        routeArguments = hashMapOf(
            "contractId" to contractId,
            "channelType" to channelType,
            "isLandlord" to isLandlord
        )
    )

    /**
     * jsonStr is stored as the raw string and is not parsed here. isLandlord is an Int passed
     * through unchanged, for example 1 stays 1.
     */
    data class BindingConfirmPage(val contractId: Int, val jsonStr: String, val isLandlord: Int) : FlutterRoute(
        routeName = "binding_confirm_page",
        routeArguments = hashMapOf(
            "contractId" to contractId,
            "jsonStr" to jsonStr,
            "isLandlord" to isLandlord
        )
    )

}
