/*
 * Shows a dialog that lists notebooks page by page and, when the user taps one with an id, hands
 * that id to the presenter as the default notebook and closes. The presenter fills the list by
 * calling loadNotebooks with each page and the key for the page after it. The scroll listener uses
 * that key to ask for more. The loading flag is set before a scroll-driven request and cleared
 * when a page arrives.
 */
package com.solvolio.notes.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.R
import com.solvolio.notes.model.NoteCategory
import com.solvolio.notes.viewinterface.IItemClickListener
import com.solvolio.notes.viewinterface.ISelectHighlightNotebookView
import com.solvolio.notes.viewpresenter.SelectHighlightNotebookPresenter

class SelectHighlightNotebookFragment : AppCompatDialogFragment(), ISelectHighlightNotebookView {
    private val presenter = SelectHighlightNotebookPresenter(this)
    /**
     * Key for the next page as last reported through loadNotebooks; while it is null, scrolling
     * requests nothing more.
     */
    private var nextNotebookKey: String? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: CategoryAdapter
    /**
     * True from a scroll-triggered request until its page arrives, so repeated scroll events near
     * the end send one request at a time.
     */
    private var loading = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.select_highlight_notebook, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.notebook_list)
        adapter = CategoryAdapter(object: IItemClickListener {
            override fun onItemClick(adapterPosition: Int, category: NoteCategory) {
                // A notebook without an id is ignored and the dialog stays open.
                category.id?.also {
                    presenter.setDefaultNotebook(it)
                    dismiss()
                }
            }

            override fun onItemLongClick(category: NoteCategory) {
            }

            override fun updateSelectionCount(count: Int) {
            }
        })

        adapter.setColorFilterForIcons(Constants.ICON_COLOR)
        adapter.changeIconToCheck(Constants.ICON_COLOR, Constants.CHECKMARK_COLOR, R.drawable.ic_menu_checkmark)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter

        // Request the next page of notebooks when scrolling down near the end of the list
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls can page; a zero or negative dy is skipped.
                if (dy > 0) {
                    if (nextNotebookKey != null && !loading && recyclerView.isNearingEnd()) {
                        loading = true
                        presenter.load(nextNotebookKey, Constants.ICON_COLOR, "")
                    }
                }
            }
        })

        dialog?.setTitle(R.string.highlight_notebook)

        // The first request passes the initial null key and does not set loading.
        presenter.load(nextNotebookKey, Constants.ICON_COLOR, "")
    }

    override fun loadNotebooks(notebooks: List<NoteCategory>, nextNotebookKey: String?) {
        this.nextNotebookKey = nextNotebookKey
        // Pages are appended, so the list grows in the order pages arrive.
        adapter.addItems(notebooks)
        loading = false
    }

    companion object {
        @JvmStatic
        fun newInstance(): SelectHighlightNotebookFragment {
            return SelectHighlightNotebookFragment()
        }
    }
}
