/*
 * Adapter that shows one title row per template and reports taps through the constructor lambda.
 * The list starts empty and is replaced as a whole by setTemplates, and rows are bound from it by
 * position.
 */
package com.solvolio.commonlogos.readingplan.view.newplan

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.databinding.ReadingPlanSimpleListItemBinding
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate

/**
 * Lists reading plan templates by title; a tap hands the template to clickListener.
 */
class TemplatesPlansRecyclerViewAdapter(private val clickListener: (ReadingPlanTemplate) -> Unit) :
    RecyclerView.Adapter<TemplatesPlansRecyclerViewAdapter.ViewHolder>() {

    private var templates: List<ReadingPlanTemplate> = listOf()

    /**
     * The caller's list is kept as given, not copied. notifyDataSetChanged rebinds every row
     * without item animations.
     */
    fun setTemplates(templates: List<ReadingPlanTemplate>) {
        this.templates = templates
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row to itself.
        val binding = ReadingPlanSimpleListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount() = templates.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(templates[position])
    }

    inner class ViewHolder(private val binding: ReadingPlanSimpleListItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(template: ReadingPlanTemplate) {
            binding.text.text = template.title
            // The listener is reset on every bind, so a recycled row reports the template it now
            // shows rather than the one it was first bound to.
            binding.root.setOnClickListener { clickListener(template) }
        }
    }
}
