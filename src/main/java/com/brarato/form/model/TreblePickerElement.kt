/*
 * Wraps a three-column picker dialog as a form element whose value is a TripleValue of left,
 * center and right items. The left items are fixed at creation. The center and right lists can be
 * replaced directly, or recomputed by cascade callbacks when a left or center item is picked. Each
 * click builds a dialog from the current lists, preselects the stored value, and reads the chosen
 * positions back into the typed lists on confirm. The dialog is kept so that later list changes
 * reach it and destroy closes it.
 */
package com.brarato.form.model

import com.brarato.base.widget.dialog.TreblePicker
import com.brarato.form.model.helpers.TripleValue
import io.reactivex.functions.Consumer

/**
 * The constructor is private, so instances come from createInstance, where callers name C and R
 * explicitly because the arguments fix only L.
 */
class TreblePickerElement<L, C, R> private constructor(tag: String, leftData: List<L>) :
        BasePickerElement<TripleValue<L, C, R>>(tag, 1478454394) {

    private var leftOptionToString: ((L) -> String)? = null

    private var centerOptionToString: ((C) -> String)? = null

    private var rightOptionToString: ((R) -> String)? = null

    private var treblePicker: TreblePicker? = null

    /**
     * These typed lists are the source of truth, and the dialog holds only their string
     * renderings, so a position chosen in the dialog indexes straight back into these lists.
     */
    private val mLeftData = ArrayList<L>()
    private val mCenterData = ArrayList<C>()
    private val mRightData = ArrayList<R>()

    private var onLeftSelectMethod: ((L) -> List<C>)? = null

    private var onCenterSelectMethod: ((C) -> List<R>)? = null

    /**
     * A null argument clears the list, and the new renderings are pushed only if a dialog has
     * already been shown.
     */
    fun setCenterData(centerData: List<C>?): TreblePickerElement<L, C, R> {
        mCenterData.clear()
        centerData?.let { mCenterData.addAll(it) }
        treblePicker?.setCenterData(convertToStringOptions(mCenterData, centerOptionToString))
        return this
    }

    fun setRightData(rightData: List<R>?): TreblePickerElement<L, C, R> {
        mRightData.clear()
        rightData?.let { mRightData.addAll(it) }
        treblePicker?.setRightData(convertToStringOptions(mRightData, rightOptionToString))
        return this
    }


    fun setLeftOptionToString(leftOptionToString: (L) -> String): TreblePickerElement<L, C, R> {
        this.leftOptionToString = leftOptionToString
        return this
    }

    fun setCenterOptionToString(centerOptionToString: (C) -> String): TreblePickerElement<L, C, R> {
        this.centerOptionToString = centerOptionToString
        return this
    }

    fun setRightOptionToString(rightOptionToString: (R) -> String): TreblePickerElement<L, C, R> {
        this.rightOptionToString = rightOptionToString
        treblePicker?.setRightData(convertToStringOptions(mRightData, rightOptionToString))
        return this
    }

    fun onSetCenterValueByLeftSelected(method: (L) -> List<C>): TreblePickerElement<L, C, R> {
        this.onLeftSelectMethod = method
        return this
    }

    fun onSetRightValueByCenterSelected(method: (C) -> List<R>): TreblePickerElement<L, C, R> {
        this.onCenterSelectMethod = method
        return this
    }

    /**
     * Each item uses the converter if one is set, otherwise toString, so [1, 2] with no converter
     * gives ["1", "2"], and with x -> "#$x" gives ["#1", "#2"].
     */
    private fun <T> convertToStringOptions(listObject: List<T>, convertString: ((T) -> String)?): List<String> {
        return listObject.let { list ->
            list.map {
                convertString?.invoke(it) ?: it.toString()
            }
        }
    }

    private fun showTriplePicker() {

        val leftString = convertToStringOptions(mLeftData, leftOptionToString)
        val centerString = convertToStringOptions(mCenterData, centerOptionToString)
        val rightString = convertToStringOptions(mRightData, rightOptionToString)

        // Picking a left item reloads the center column and then the right column from the first
        // center item. Picking a center item reloads only the right column.
        val picker = TreblePicker(context, leftString, centerString, rightString)
                .onLeftSelected { _, leftIndex ->
                    val leftValue = mLeftData[leftIndex]
                    onLeftSelectMethod?.let { setCenterData(it.invoke(leftValue)) }

                    // If the left callback returns an empty list, the right column keeps its old
                    // items.
                    if (mCenterData.isNotEmpty()) {
                        // taken from the center list as it stands after any replacement
                        val centerValue = mCenterData.first()
                        onCenterSelectMethod?.let { setRightData(it.invoke(centerValue)) }
                    }
                }
                .onCenterSelected { _, centerIndex ->
                    val centerValue = mCenterData[centerIndex]
                    onCenterSelectMethod?.let { setRightData(it.invoke(centerValue)) }
                }
        picker.show { onClickSureCallback(picker) }
        // Each column is preselected where its stored item is found by equals, and a missing item
        // leaves that column at the picker's default. With no stored value, only the left column
        // is set, to position 0.
        if (value != null) {
            var index = mLeftData.indexOf(value!!.l)
            if (index != -1) {
                picker.setSelectedLeftPosition(index)
            }
            index = mCenterData.indexOf(value!!.c)
            if (index != -1) {
                picker.setSelectedCenterPosition(index)
            }
            index = mRightData.indexOf(value!!.r)
            if (index != -1) {
                picker.setSelectedRightPosition(index)
            }
        } else {
            picker.setSelectedLeftPosition(0)
        }

        // Each click creates a new dialog, and this reference is replaced after showing.
        this.treblePicker = picker
    }

    internal fun onClickSureCallback(picker: TreblePicker) {
        // If any column's position is out of range, for example because the center list is empty,
        // the early return leaves value unchanged.
        this.value = TripleValue.fromLCR(leftValue(picker) ?: return,
                centerValue(picker) ?: return, rightValue(picker) ?: return)
    }

    private fun leftValue(picker: TreblePicker): L? {
        val index = picker.selectedLeftPosition
        // Returns null for negative positions or positions past the end, for example position 2
        // with two items.
        return if (!mLeftData.isNullOrEmpty() && mLeftData.size > index && index >= 0) {
            mLeftData[index]
        } else null
    }

    private fun centerValue(picker: TreblePicker): C? {
        val index = picker.selectedCenterPosition
        return if (!mCenterData.isNullOrEmpty() && mCenterData.size > index && index >= 0) {
            mCenterData[index]
        } else null
    }

    private fun rightValue(picker: TreblePicker): R? {
        val index = picker.selectedRightPosition
        return if (!mRightData.isNullOrEmpty() && mRightData.size > index && index >= 0) {
            mRightData[index]
        } else null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes a dialog that may still be open when the element is destroyed.
        treblePicker?.dismiss()
    }

    init {
        mLeftData.clear()
        mLeftData.addAll(leftData)
        onClick(Consumer<Element<TripleValue<L, C, R>>> { showTriplePicker() })
    }

    companion object {
        fun <L, C, R> createInstance(tag: String, leftData: List<L>): TreblePickerElement<L, C, R> {
            return TreblePickerElement(tag, leftData)
        }
    }
}
