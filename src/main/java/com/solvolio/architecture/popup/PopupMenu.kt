/*
 * Shows a modal list popup of named actions, opened by clicking an anchor view, and runs the
 * chosen action in a coroutine. The constructor builds the ListPopupWindow once from the action
 * list. showOnClicked then binds it to an anchor and stores an optional callback, which the
 * adapter asks on each row render to decide which row gets a checkmark. A row click looks up the
 * action by position, launches it and dismisses the popup.
 */
package com.solvolio.architecture.popup

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListPopupWindow
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.R
import com.solvolio.utility.android.LengthUtility
import kotlinx.coroutines.launch

/**
 * Presents a list popup window anchored to a view.
 */
class PopupMenu(
    val actions: List<PopupAction>,
    val context: Context
) : CoroutineScopeBase() {

    /**
     * Built during construction; the adapter reads selectedIndex only while rendering rows, so
     * that field is set by the time it is used.
     */
    private val popupMenu: ListPopupWindow = ListPopupWindow(context).apply {
        setAdapter(createPopupMenuAdapter(actions))
        setContentWidth(LengthUtility.scaleDipToPx(180))
        setOnItemClickListener(createPopupMenuItemClickListener(actions))
        isModal = true
    }

    /**
     * Null means the checkmark column is hidden; a callback that returns null marks no row but
     * keeps the icon space.
     */
    private var selectedIndex: (() -> Int?)? = null

    /**
     * Show this PopupMenu when a given anchor is clicked.
     */
    fun showOnClicked(anchor: View, selectedIndex: (() -> Int?)? = null) {
        popupMenu.setAnchorView(anchor)
        anchor.setOnClickListener { popupMenu.show() }

        this.selectedIndex = selectedIndex
    }

    private fun createPopupMenuAdapter(actions: List<PopupAction>) =
        object : ArrayAdapter<String>(
            context, R.layout.list_popup_window_item, android.R.id.text1,
            actions.map { it.name }
        ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup)
                : View {

                val view = super.getView(position, convertView, parent)

                // get the current selectedIndex
                val maybeSelectedIndex = selectedIndex
                // Minus one matches no position, so a null result leaves the check hidden on every
                // row.
                val selectedIndex = maybeSelectedIndex?.invoke() ?: -1

                // view
                val checkView = view.findViewById<ImageView>(android.R.id.icon)

                // no active selectedIndex, hide the checkmark
                if (maybeSelectedIndex == null)  {
                    // GONE removes the icon's space, whereas INVISIBLE below keeps unchecked rows
                    // aligned with the checked one.
                    checkView.visibility = View.GONE
                }

                // active selectedIndex
                else {
                    // show the checkmark only on the selected item
                    checkView.setImageResource(R.drawable.ic_checkmark)

                    checkView.visibility =
                        if (position == selectedIndex) View.VISIBLE
                        else View.INVISIBLE
                }

                return view
            }
        }

    private fun createPopupMenuItemClickListener(
        actions: List<PopupAction>
    ) = AdapterView.OnItemClickListener { parent, view, position, id ->
        // ignore clicks on views without a context
        if (view.context == null)
            return@OnItemClickListener

        // getOrNull yields null for a position outside the list, which is logged instead of
        // throwing.
        val action = actions.getOrNull(position)

        if (action != null) {
            launch(defaultErrorHandler) {
                action.action()
            }
        }
        else {
            Log.e(
                "PopupMenu",
                "Invalid overflow item position: $position")
        }

        // Dismissed whether or not an action was found.
        popupMenu.dismiss()
    }

    companion object
}
