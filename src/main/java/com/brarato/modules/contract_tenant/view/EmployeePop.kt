/*
 * A full-width drop-down popup for searching the employee list from UserManager and picking one
 * entry. Text typed into the search field is matched case-insensitively against each employee's
 * userName, and the matches replace the adapter's data; an empty field empties the list. show
 * stores the pick callback in a field that every row's click listener reads when tapped, then dims
 * the activity window to half alpha. The dismiss listener set in init puts the alpha back to full.
 */
package com.brarato.modules.contract_tenant.view

import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.yfbx.adapter.BaseAdapter
import com.yfbx.adapter.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.ext.matchParent
import com.brarato.base.utils.ext.wrapContent
import com.brarato.common.UserManager
import com.brarato.ext.afterTextChanged
import com.brarato.ext.setCorner
import com.brarato.service.entity.response.Employee

class EmployeePop(private val activity: FragmentActivity) : PopupWindow() {


    /**
     * Fetched once at construction and reused by every search in updateData.
     */
    private val employees = UserManager.getEmployees()

    private var onPicked: ((Employee) -> Unit)? = null
    /**
     * Row clicks read onPicked when tapped, not when bound, so the callback from the latest show
     * call is the one invoked.
     */
    private val adapter: BaseAdapter<Employee> by lazy {
        createAdapter { helper: BaseViewHolder, item: Employee ->
            helper.itemView.findViewById<TextView>(R.id.textView).text = item.userName
            helper.itemView.setOnClickListener { onPicked?.invoke(item) }
        }
    }

    init {
        width = matchParent()
        height = wrapContent()
        contentView = popView()
        animationStyle = R.style.AnimFromTop
        // Giving the popup a non-null background lets outside touches dismiss it on older platform
        // versions.
        setBackgroundDrawable(ColorDrawable())
        isOutsideTouchable = true
        // Focus is needed so the search EditText can take keyboard input inside the popup.
        isFocusable = true
        isTouchable = true
        // Undoes the 0.5 dim applied in show, whichever way the popup is dismissed.
        setOnDismissListener { setWindowAlpha(1.0f) }
    }

    fun show(anchor: View, onPicked: ((Employee) -> Unit)? = null) {
        this.onPicked = onPicked
        setWindowAlpha(0.5f)
        showAsDropDown(anchor)
    }

    /**
     * The attributes must be assigned back to the window for the new alpha to take effect.
     */
    private fun setWindowAlpha(alpha: Float) {
        val window = activity.window
        val params = window.attributes
        params.alpha = alpha
        activity.window.attributes = params
    }

    private fun popView(): View {

        val view = activity.layoutInflater.inflate(R.layout.pop_emploee_search, null, false)
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        view.findViewById<EditText>(R.id.editText).setCorner(24f)
        view.findViewById<EditText>(R.id.editText)
                .afterTextChanged { updateData(it) }

        view.findViewById<EditText>(R.id.editText).requestFocus()

        return view
    }

    private fun updateData(s: Editable?) {
        // Null or empty input clears the list instead of listing every employee.
        if (s.isNullOrEmpty()) {
            adapter.clear()
        } else {
            val input = s.toString()
            // The match ignores case, so the input "ab" matches a userName of "xAbY".
            val filtered = employees.filter { it.userName.contains(input, true) }
            adapter.setNewData(filtered)
        }
    }
}
