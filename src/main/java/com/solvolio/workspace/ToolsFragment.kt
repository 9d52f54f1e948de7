/*
 * Shows a fixed list of study tools in a RecyclerView, one row per app command. A tap hands that
 * command to the screen navigator as the result of going back. Each row's caption and icon come
 * from NonResourceInfoUtility, looked up from the command's saved form. The fragment takes part in
 * the picker's menu interface but adds no items.
 */
package com.solvolio.workspace

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.IPickerMenuItems
import com.solvolio.commonlogos.R
import com.solvolio.digitallibrary.NonResourceInfoUtility
import com.solvolio.navigation.AppCommand
import com.solvolio.navigation.BibleWordStudyAppCommand
import com.solvolio.navigation.ExegeticalGuideAppCommand
import com.solvolio.navigation.PassageGuideAppCommand
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.navigation.SearchAppCommand
import com.solvolio.navigation.TextComparisonAppCommand

/**
 * The tools tab of the worksheet picker. Choosing a tool returns its app command, with no
 * reference yet, as the picker's result.
 */
class ToolsFragment : Fragment(), IPickerMenuItems {

    /**
     * Rows appear in this order; each command is made once with the fragment and handed back as it
     * is.
     */
    private val tools: List<AppCommand> = listOf(
        PassageGuideAppCommand(),
        ExegeticalGuideAppCommand(),
        BibleWordStudyAppCommand(),
        TextComparisonAppCommand(),
        SearchAppCommand()
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        val view = inflater.inflate(R.layout.fragment_worksheet_picker_tools, container, false)
        val list = view.findViewById<RecyclerView>(R.id.tools_list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = ToolsAdapter()
        return view
    }

    private fun toolSelected(tool: AppCommand) {
        // When no navigator is found, the tap does nothing.
        ScreenNavigator.get(context)?.goBackWithResult(tool)
    }

    /**
     * The tools tab adds nothing to the picker's toolbar.
     */
    override fun createOptionsMenu(menu: Menu) {}

    override fun optionsItemSelected(item: MenuItem) = false

    private inner class ToolsAdapter : RecyclerView.Adapter<ToolViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToolViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_worksheet_picker_tools_item, parent, false)
            return ToolViewHolder(view)
        }

        override fun onBindViewHolder(holder: ToolViewHolder, position: Int) {
            val tool = tools[position]
            // The caption and icon are the ones the worksheet editor shows for the same tool.
            val info = NonResourceInfoUtility.getNonResourceInfo(tool.save())
            holder.name.text = info.title
            holder.icon.setImageResource(info.imageResourceId)
            // Set on every bind, so a recycled row selects the tool it shows now, not the one it
            // showed before.
            holder.itemView.setOnClickListener { toolSelected(tool) }
        }

        override fun getItemCount() = tools.size
    }

    private class ToolViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The views are found once per holder, not on each bind.
         */
        val icon: ImageView = view.findViewById(R.id.tool_icon)
        val name: TextView = view.findViewById(R.id.tool_name)
    }

    companion object {
        @JvmStatic
        fun newInstance() = ToolsFragment()
    }
}
