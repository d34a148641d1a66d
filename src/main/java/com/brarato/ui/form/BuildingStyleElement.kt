/*
 * Binds one numbered house-style entry of a form: a name field, a decimal space field, a
 * horizontal image strip and a swipe-to-reveal delete action, all backed by a BuildingStyle value.
 * Text reaches the value only when either field loses focus or the strip is tapped. The setters
 * create a new BuildingStyle when the value is null; otherwise they mutate it and call reload()
 * only when something changed. Tapping the strip opens ImagePreviewActivity, and its result
 * replaces the image list. Listeners are tagged on the recycled views so each bind replaces the
 * previous ones, and onDestroy disposes every subscription the element added.
 */
package com.brarato.ui.form

import android.app.Activity
import android.graphics.Color
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseViewHolder
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout
import com.jakewharton.rxbinding2.view.RxView
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.LogUtil
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.ext.startForResult
import com.brarato.form.model.Element
import com.brarato.service.listener.RecyclerItemClickListener
import com.brarato.ui.activity.imagepicker.ImagePreviewActivity
import com.brarato.ui.form.model.BuildingStyle
import com.brarato.ui.form.model.ImageSelectItem

import faraday.utils.FaradayMedia

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import org.jetbrains.anko.intentFor

class BuildingStyleElement private constructor(tag: String, private val houseStyleNum: Int) : Element<BuildingStyle>(tag) {

    /**
     * Created on first use and kept for the element's life, so every later bind only swaps its
     * data with replaceData.
     */
    private val adapter by lazy { ImageSelectorAdapter() }
    /**
     * Read only in convert, so a change made through setCanDelete shows on the next bind.
     */
    private var isCanDelete = true

    init {
        layoutId = R.layout.element_building_style
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.run {
            // Fills the format string with houseStyleNum, the number passed to createInstance.
            val houseNumStr = String.format(context.getString(R.string.format_house_num), houseStyleNum)
            setText(R.id.tx_house_style_title, houseNumStr)

            val recyclerView = this.getView<RecyclerView>(com.brarato.hangzhu1.R.id.recyclerView)
            val ediHouseStyleName = this.getView<EditText>(R.id.edit_house_style_name)
            val ediHouseSpace = this.getView<EditText>(R.id.edit_house_space)
            this@BuildingStyleElement.ediHouseStyleName = ediHouseStyleName
            this@BuildingStyleElement.ediHouseSpace = ediHouseSpace

            ediHouseStyleName.setCursorThemeColor()
            ediHouseSpace.setCursorThemeColor()

            // Decimal numeric keyboard without the signed flag, so no minus sign is offered;
            // setHouseSpace still parses whatever text arrives.
            ediHouseSpace.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            // Left swipe, which exposes the delete text, is allowed only while isCanDelete is set.
            this.getView<EasySwipeMenuLayout>(R.id.easymenu).setCanLeftSwipe(isCanDelete)

            // skipInitialValue() ignores the focus state emitted on subscribe. Only losing focus
            // commits anything.
            // Each field keeps only the subscription of its latest bind, whichever element made it.
            listOf(ediHouseSpace, ediHouseStyleName).forEach { edit ->
                (edit.getTag(R.id.form_element_watcher) as? Disposable)?.let { if (!disposeBag.remove(it)) it.dispose() }
            }
            // Both handlers commit both fields, so leaving either one also saves the other's text;
            // each catch block clears only the field that its own handler is tied to.
            disposeBag.add(RxView.focusChanges(ediHouseSpace)
                    .skipInitialValue()
                    .subscribe({ hasFocus ->
                        if (!hasFocus) {
                            // Example with a null value, name "A" and space "12.5":
                            // setHouseStyleName creates BuildingStyle("A", null, null) without
                            // reload, then setHouseSpace finds that value, sees null differs from
                            // 12.5f, stores it and calls reload().
                            try {
                                setHouseStyleName(ediHouseStyleName.text.toString())
                                setHouseSpace(ediHouseSpace.text.toString())
                            } catch (e: Exception) {
                                LogUtil.e("Form", e.localizedMessage)
                                setHouseSpace(null)
                            }
                        }
                    }, { it.printStackTrace() }).also { ediHouseSpace.setTag(R.id.form_element_watcher, it) }
            )

            disposeBag.add(RxView.focusChanges(ediHouseStyleName)
                    .skipInitialValue()
                    .subscribe({ hasFocus ->
                        if (!hasFocus) {
                            try {
                                setHouseStyleName(ediHouseStyleName.text.toString())
                                setHouseSpace(ediHouseSpace.text.toString())
                            } catch (e: Exception) {
                                LogUtil.e("Form", e.localizedMessage)
                                setHouseStyleName(null)
                            }
                        }
                    }, { it.printStackTrace() }).also { ediHouseStyleName.setTag(R.id.form_element_watcher, it) }
            )

            recyclerView.run {

                val linearLayoutManager = LinearLayoutManager(this@BuildingStyleElement.context)
                linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                this.layoutManager = linearLayoutManager
                this.adapter = this@BuildingStyleElement.adapter

                // The listener does not check which item was hit, so a tap on any image or on the
                // add item saves both fields first and then opens the picker.
                val itemTouchListener = RecyclerItemClickListener(
                        this@BuildingStyleElement.context, object : RecyclerItemClickListener.OnClickListener {
                    override fun onClick(view: View) {
                        setHouseStyleName(ediHouseStyleName.text.toString())
                        setHouseSpace(ediHouseSpace.text.toString())

                        pickImage()
                    }
                }
                )

                (getTag(R.id.form_element_watcher) as? RecyclerItemClickListener)?.let { removeOnItemTouchListener(it) }
                // The listener from the previous bind is read from the view tag and removed just
                // before this, so touch listeners do not pile up on a recycled RecyclerView.
                this.addOnItemTouchListener(itemTouchListener)
                setTag(R.id.form_element_watcher, itemTouchListener)
            }

            // the "add" item always leads the list unless the element is disabled
            val images = value?.preImages?.map { ImageSelectItem.itemWithImage(it) }?.toMutableList()
                    ?: mutableListOf<ImageSelectItem>()
            // With preImages [a, b], an enabled element shows [add, a, b] and a disabled one shows
            // [a, b]; a null value gives just [add] or an empty list.
            if (!isDisabled()) {
                images.add(0, ImageSelectItem.itemWithAdd())
            }
            adapter.replaceData(images)

            helper.getView<TextView>(R.id.delete).setOnClickListener { delete() }

            // Filled in after the focus subscriptions; setText does not move focus, so it fires no
            // commit. A null space passes null to setText.
            value?.apply {
                ediHouseStyleName.setText(name)
                ediHouseSpace.setText(space?.toString())
            }

        }
    }

    /**
     * Asks for confirmation and removes this element from its form only on the positive button;
     * with no form attached, nothing is removed.
     */
    private fun delete() {
        MaterialDialog.Builder(context)
                .title("提示")
                .content("确定删除？")
                .negativeColor(Color.GRAY)
                .positiveColor(ThemeCache.primary)
                .positiveText("确定")
                .onPositive { _, _ ->
                    form?.deleteFormElement(this@BuildingStyleElement)
                }
                .negativeText("取消")
                .show()
    }

    /**
     * The context must be a FragmentActivity, otherwise the cast below throws ClassCastException.
     */
    private fun pickImage() {
        // Sends the title and, when present, a copy of the current images, so the preview opens
        // with them.
        val intent = context.intentFor<ImagePreviewActivity>("title" to title).also {
            value?.preImages?.let { images ->
                it.putExtra("images", ArrayList(images))
            }
        }
        (context as FragmentActivity).startForResult(intent) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Only an OK result with data replaces the images; a missing extra counts as an
                // empty list, which clears them.
                setHouseImages(data.getParcelableArrayListExtra<FaradayMedia>("images") ?: emptyList<FaradayMedia>())
            }
        }
    }

    /**
     * Lists are compared with equals, so getting back the same images does not trigger reload().
     */
    private fun setHouseImages(images: List<FaradayMedia>) {
        val value = this.value
        if (value == null) {
            this.value = BuildingStyle(null, null, images)
        } else if (value.preImages != images) {
            value.preImages = images
            reload()
        }
    }

    /**
     * A null value gets a fresh BuildingStyle holding only the name, without reload(); otherwise
     * the name is overwritten and reload() runs only when it differs.
     */
    private fun setHouseStyleName(name: String?) {
        val value = this.value
        if (value == null) {
            this.value = BuildingStyle(name, null, null)
        } else if (value.name != name) {
            value.name = name
            reload()
        }
    }

    private fun setHouseSpace(space: String?) {
        // Unparseable text becomes null and is logged: "" and "abc" both throw in toFloat, while
        // "12.5" gives 12.5f.
        val parsedSpace: Float? = if (space != null) {
            try {
                space.toFloat()
            } catch (e: Exception) {
                LogUtil.w("Form", e.localizedMessage)
                null
            }
        } else {
            null
        }
        val value = this.value
        if (value == null) {
            this.value = BuildingStyle(null, parsedSpace, null)
        } else if (value.space != parsedSpace) {
            value.space = parsedSpace
            reload()
        }
    }

    /**
     * Clearing focus on a focused field fires its focus-loss handler, so pending text is
     * committed.
     */
    override fun clearFocus() {
        ediHouseStyleName?.clearFocus()
        ediHouseSpace?.clearFocus()
    }

    /**
     * Views from the latest bind; null until convert first runs, hence the ?. calls in clearFocus.
     */
    private var ediHouseStyleName: EditText? = null
    private var ediHouseSpace: EditText? = null

    /**
     * Returns this so it can be chained after createInstance.
     */
    fun setCanDelete(canDelete: Boolean): BuildingStyleElement {
        this.isCanDelete = canDelete
        return this
    }

    /**
     * Once disposed, the CompositeDisposable disposes anything added later, so a late convert
     * cannot leave a live subscription.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposeBag.dispose()
    }

    private val disposeBag = CompositeDisposable()

    companion object {
        // The only way to build the element, since the constructor is private.
        fun createInstance(tag: String, houseStyleNum: Int) = BuildingStyleElement(tag, houseStyleNum)
    }
}
