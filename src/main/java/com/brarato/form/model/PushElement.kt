package com.brarato.form.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A row that opens another screen (through onClick) where its value is filled in. The element is
 * handed to that screen in a Bundle, so it is Parcelable; within the app the same instance goes
 * across, and the screen sets its value.
 */
class PushElement<T> private constructor(tag: String?) : BasePickerElement<T>(tag, 1478454394), Parcelable {

    /** Whether the opened screen lets the value be changed. */
    var isEditAble: Boolean = true
        private set

    fun setEditable(editable: Boolean): PushElement<T> {
        isEditAble = editable
        return this
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(tag)
        dest.writeString(title)
        dest.writeInt(if (isEditAble) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {
        /** A row whose value type is not named. */
        @JvmStatic
        fun createElement(tag: String?): PushElement<Any?> = PushElement(tag)

        @Suppress("UNUSED_PARAMETER")
        fun <T> createElement(tag: String?, unused: Unit = Unit): PushElement<T> = PushElement(tag)

        /** A copy with the tag, title and editability; the value stays with the original. */
        @JvmField
        val CREATOR = object : Parcelable.Creator<PushElement<*>> {
            override fun createFromParcel(source: Parcel): PushElement<*> =
                PushElement<Any?>(source.readString()).apply {
                    title = source.readString()
                    isEditAble = source.readInt() == 1
                }

            override fun newArray(size: Int): Array<PushElement<*>?> = arrayOfNulls(size)
        }
    }
}
