/*
 * A picker row whose value comes from a remote search. A tap opens a dialog with an edit box and a
 * list. Each text change cancels the running request and starts a new one through the search
 * converter. Each response fills a result list and the adapter in the same order, so a tapped
 * position maps straight to a result. itemToString formats both the list entries and the row's
 * display. The last request and dialog are kept in fields so onDestroy can cancel and close them.
 */
package com.brarato.ui.form

import android.app.Dialog
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import com.brarato.R
import com.brarato.form.model.BasePickerElement
import com.brarato.form.model.helpers.Convert
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.SearchHouseResponse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Picks a house (or tenant, owner) by searching: a tap opens a search box, each typed key is sent
 * through [setFlatMapSearchKey], and a result of the list becomes the value.
 */
class SearchElement private constructor(tag: String?) : BasePickerElement<SearchHouseResponse>(tag, 1478454394) {

    /**
     * Turns a key into a request; when it is unset, or returns null, typing starts no request.
     */
    private var search: Convert<String, out Observable<CommonResponse<SearchHouseResponse>>?>? = null

    /**
     * Shows a result by its full address until a caller sets another format.
     */
    private var itemToString: Convert<SearchHouseResponse, out String?> = Convert { it.addressFull }

    private var dialog: Dialog? = null

    /**
     * Only the latest request is kept, so at most one search runs from this row.
     */
    private var request: Disposable? = null

    init {
        onClick(Consumer { showSearch() })
    }

    /** The request for a search key; a null request searches nothing. */
    fun setFlatMapSearchKey(search: Convert<String, out Observable<CommonResponse<SearchHouseResponse>>?>): SearchElement {
        this.search = search
        return this
    }

    /** How a result is shown in the list and in the row. */
    fun setResponseItemToString(itemToString: Convert<SearchHouseResponse, out String?>): SearchElement {
        this.itemToString = itemToString
        return this
    }

    override fun defaultDisplay(value: SearchHouseResponse): CharSequence? = itemToString.apply(value)

    private fun showSearch() {
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.element_search_dialog)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val edit = dialog.findViewById<EditText>(R.id.searchEdit)
        val list = dialog.findViewById<ListView>(R.id.searchList)
        // Kept parallel to the adapter's strings, so a list position indexes the same result.
        val results = mutableListOf<SearchHouseResponse>()
        val adapter = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            setValue(results[position])
            dialog.dismiss()
        }
        // A missing title leaves just "请输入".
        edit.hint = "请输入" + (title ?: "")
        edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The earlier request is cancelled even for an empty key, so a slow old response
                // cannot overwrite the list.
                request?.dispose()
                val key = s?.toString()?.trim()
                // A blank key sends nothing and leaves the last results shown.
                if (key.isNullOrEmpty()) return
                // The request runs on the IO scheduler; its result comes back on the main thread,
                // where the adapter may be changed.
                request = search?.apply(key)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe({ response ->
                        results.clear()
                        results.addAll(response.data)
                        adapter.clear()
                        // A result with no display text is shown as an empty line rather than
                        // "null".
                        adapter.addAll(results.map { itemToString.apply(it) ?: "" })
                    }, { it.printStackTrace() })
            }
        })
        // Closing the dialog in any way cancels a search still in flight.
        dialog.setOnDismissListener { request?.dispose() }
        dialog.show()
        // Kept so onDestroy can close a dialog left open.
        this.dialog = dialog
    }

    override fun onDestroy() {
        super.onDestroy()
        request?.dispose()
        dialog?.dismiss()
    }

    companion object {
        @JvmStatic
        fun newInstance(tag: String?) = SearchElement(tag)
    }
}
