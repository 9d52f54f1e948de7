/*
 * Supplies an expandable list built from passage groups: a group with a nonempty title becomes a
 * header whose passages are its children, while a group with an empty title has no children and
 * draws its first passage as the group row itself. Passage rows use a compact or medium layout,
 * chosen by the listener's isCompact. Each row's root is tagged with a holder that binds the
 * title, the optional body, the checkbox and the click handlers. Taps and checkbox toggles come
 * back through the adapter, which updates selectedPassages and then reports to the listener. Text
 * size and body font come from the settings model.
 */
package com.solvolio.commonlogos.passagelists.view

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBinding
import com.solvolio.architecture.LogosExpandableListAdapter
import com.solvolio.architecture.facetfilter.view.FilterParentItemView
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.SettingsModel
import com.solvolio.commonlogos.databinding.PassageListItemCompactBinding
import com.solvolio.commonlogos.databinding.PassageListItemMedBinding
import com.solvolio.commonlogos.passagelists.model.PassageData
import com.solvolio.commonlogos.passagelists.model.PassageGroup
import com.solvolio.commonlogos.passagelists.viewinterface.IPassageListItemClickListener
import com.solvolio.digitallibrary.FontManager
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.WorkspaceControlService

class PassageListAdapter(
  private val listener: IPassageListItemClickListener,
  context: Context,
  val items: List<PassageGroup>,
) : LogosExpandableListAdapter(context) {

  /**
   * Replaced wholesale by select and edited in place by checkbox clicks; rows test membership with
   * contains, so PassageData equality decides which checkboxes appear checked.
   */
  var selectedPassages: MutableList<PassageData> = mutableListOf()
    private set

  private val settingsModel: SettingsModel =
    LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext())

  /**
   * When null, plain taps on a row root outside select mode do nothing.
   */
  private val controlService: WorkspaceControlService? =
    WorkspaceControlService.get(context)

  /** Multiplier converting [SettingsModel.getTextScale] to a text size in SP */
  private val TEXT_SCALE_TO_SP_MULTIPLIER = 26f

  override fun getGroupLabel(groupPosition: Int): String {
    return items[groupPosition].title
  }

  override fun getGroupCount(): Int {
    return items.size
  }

  override fun getChildrenCount(groupPosition: Int): Int {
    // An empty title marks an ungrouped entry, which exposes zero children because getGroupView
    // renders its content directly.
    return if (isGrouped(groupPosition)) {
      items[groupPosition].items.size
    } else {
      0
    }
  }

  override fun getGroup(groupPosition: Int): List<PassageData> {
    return items[groupPosition].items
  }

  override fun getChild(groupPosition: Int, childPosition: Int): PassageData {
    return items[groupPosition].items[childPosition]
  }

  override fun getChildView(
    groupPosition: Int,
    childPosition: Int,
    isLastChild: Boolean,
    convertView: View?,
    parent: ViewGroup
  ): View {
    // A recycled view is reused only if its holder matches the current layout mode; otherwise a
    // fresh row is inflated and tagged.
    val view = convertView?.takeIf(::canReuseView) ?: createPassageView(parent)
    bindPassageView(view, groupPosition, childPosition)
    return view
  }

  override fun getGroupView(
    groupPosition: Int,
    isExpanded: Boolean,
    convertView: View?,
    parent: ViewGroup
  ): View {
    return if (isGrouped(groupPosition)) {
      layoutInflater.inflate(R.layout.passage_list_header, parent, false).also {
        bindHeaderView(it, groupPosition, isExpanded)
      }
    } else {
      // Ungrouped entries render child 0 as the group row, so a group titled "" with items [A, B]
      // shows A here.
      createPassageView(parent).also { bindPassageView(it, groupPosition, 0) }
    }
  }

  fun select(passageData: PassageData?) {
    // Assigns a new list rather than clearing the old one; null leaves the selection empty.
    selectedPassages = passageData
      ?.let { mutableListOf(it) }
      ?: mutableListOf()
  }

  fun onItemLongClicked(groupPosition: Int, childPosition: Int): Boolean {
    listener.onPassageLongClicked(getChild(groupPosition, childPosition))
    // Returning true marks the long press as consumed.
    return true
  }

  /**
   * Adds or removes the passage from the selection to match the checkbox,
   * then notifies the listener.
   */
  fun onPassageCheckboxClicked(checkbox: CheckBox, groupPosition: Int, childPosition: Int) {
    if (checkbox.isChecked) {
      selectedPassages.add(getChild(groupPosition, childPosition))
    } else {
      selectedPassages.remove(getChild(groupPosition, childPosition))
    }
    // Reported after the add or remove, so the count already includes this change.
    listener.onCheckboxClicked(getChild(groupPosition, childPosition), selectedPassages.size)
  }

  fun onPassageClicked(view: View, groupPosition: Int, childPosition: Int) {
    // In select mode the checkbox is flipped in code and then runs the same update as a direct
    // checkbox tap; the cast expects the tag to be one of the two holder types.
    if (listener.isInSelect()) {
      val checkbox = when (val holder = view.getTag()) {
        is CompactPassageViewHolder -> holder.checkbox
        else -> (holder as MediumPassageViewHolder).checkbox
      }
      checkbox.isChecked = !checkbox.isChecked
      onPassageCheckboxClicked(checkbox, groupPosition, childPosition)
    }
    listener.onPassageClicked(getChild(groupPosition, childPosition))
  }

  private fun bindHeaderView(view: View, groupPosition: Int, isExpanded: Boolean) {
    (view as FilterParentItemView).run {
      // The header counts as a group even when showGroupHeaders hides it.
      isVisible = showGroupHeaders
      setTitle(getGroupLabel(groupPosition))
      setExpanded(isExpanded)
      if (isShowGroupItemCount()) {
        setItemCount(getChildrenCount(groupPosition))
      }
    }
  }

  private fun bindPassageView(view: View, groupPosition: Int, childPosition: Int) {
    when (val holder = view.getTag()) {
      is CompactPassageViewHolder -> holder.bind(groupPosition, childPosition)
      else -> (holder as MediumPassageViewHolder).bind(
        groupPosition,
        childPosition
      )
    }
  }

  private fun createPassageView(parent: ViewGroup): View {
    val binding: ViewBinding = if (listener.isCompact()) {
      val binding = PassageListItemCompactBinding.inflate(layoutInflater, parent, false)
      // Built for its init side effect of tagging the root with itself, which bindPassageView,
      // canReuseView and onPassageClicked read back.
      CompactPassageViewHolder(binding)
      binding
    } else {
      val binding = PassageListItemMedBinding.inflate(layoutInflater, parent, false)
      MediumPassageViewHolder(binding)
      binding
    }
    return binding.root
  }

  private fun canReuseView(convertView: View): Boolean {
    val viewHolder = convertView.getTag()
    // For example, in compact mode a view tagged with a MediumPassageViewHolder gives false ==
    // true, so it is not reused.
    return (viewHolder is CompactPassageViewHolder) == listener.isCompact()
  }

  private fun isGrouped(groupPosition: Int) = getGroupLabel(groupPosition).isNotEmpty()

  private fun getTextSizeSP(): Float {
    // For example, a textScale of 1.0 gives 26 SP and 1.5 gives 39 SP.
    return settingsModel.textScale * TEXT_SCALE_TO_SP_MULTIPLIER
  }

  inner class CompactPassageViewHolder(val binding: PassageListItemCompactBinding) {

    val checkbox = binding.listItemCompactCheckbox
    val title = binding.listItemCompactTitle

    init {
      binding.root.setTag(this)
      // Text size is set once here, not in bind, so it follows the scale at the time the row was
      // inflated.
      title.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSizeSP())
    }

    fun bind(groupPosition: Int, childPosition: Int) {
      binding.run {
        // Outside select mode a root tap does not report the passage; it only forwards a single
        // tap to the workspace control service.
        root.setOnClickListener {
          if (listener.isInSelect()) {
            onPassageClicked(this.root, groupPosition, childPosition)
          } else {
            controlService?.sendSingleTap()
          }
        }
        root.setOnLongClickListener { onItemLongClicked(groupPosition, childPosition) }
        checkbox.setOnClickListener {
          onPassageCheckboxClicked(
            checkbox,
            groupPosition,
            childPosition
          )
        }
        checkbox.isVisible =
          listener.isInSelect()
        // Shown unchecked whenever select mode is off, whatever selectedPassages holds.
        checkbox.isChecked =
          listener.isInSelect() && selectedPassages.contains(
            getChild(groupPosition, childPosition)
          )
        // A title tap always reports the passage to the listener, and in select mode it also
        // toggles the checkbox.
        title.setOnClickListener {
          onPassageClicked(this.root, groupPosition, childPosition)
        }
        title.text = getChild(groupPosition, childPosition).title
      }
    }
  }

  inner class MediumPassageViewHolder(val binding: PassageListItemMedBinding) {

    val checkbox = binding.listItemMedCheckbox
    val constraint = binding.listItemMedConstraint
    val title = binding.listItemMedTitle
    val body = binding.listItemMedBody

    init {
      binding.root.setTag(this)
      title.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSizeSP())
      body.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSizeSP())
      // The body uses the settings' default font, whereas the title keeps its layout typeface.
      body.typeface = FontManager.createFont(settingsModel.defaultFont, Typeface.NORMAL)
    }

    fun bind(groupPosition: Int, childPosition: Int) {
      binding.run {
        // Same click routing as the compact row: select mode toggles through onPassageClicked, and
        // otherwise the tap goes to the workspace control service.
        root.setOnClickListener {
          if (listener.isInSelect()) {
            onPassageClicked(this.root, groupPosition, childPosition)
          } else {
            controlService?.sendSingleTap()
          }
        }
        root.setOnLongClickListener { onItemLongClicked(groupPosition, childPosition) }
        checkbox.setOnClickListener {
          onPassageCheckboxClicked(
            checkbox,
            groupPosition,
            childPosition
          )
        }
        checkbox.isVisible =
          listener.isInSelect()
        checkbox.isChecked =
          listener.isInSelect() && selectedPassages.contains(
            getChild(groupPosition, childPosition)
          )
        title.setOnClickListener {
          onPassageClicked(this.root, groupPosition, childPosition)
        }
        title.text = getChild(groupPosition, childPosition).title
        val bodyContent = getChild(groupPosition, childPosition).body
        // A passage without a body hides the body view; its text is replaced only when a body
        // exists, since a hidden view's old text is never seen.
        body.isVisible = bodyContent != null
        bodyContent?.let { bodyContent -> body.text = bodyContent }
      }
    }
  }
}
