/*
 * Shows a dialog where the user picks the target document for a clipping or starts a new one.
 * onCreate reads the initial document id and the allowed kinds from the arguments and fills the
 * document list. This has to happen before onCreateView builds a sectioned list: one "new
 * document" row per kind, then the existing documents. Picking a document, or pressing back, hands
 * the selected id to the parent fragment, which must implement IEditClippingView, and then
 * dismisses. Picking a kind opens CreateNewDocumentFragment as a child; createNewDocument creates,
 * saves and selects a document of that kind and closes the same way.
 */
package com.solvolio.commonlogos.documents

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.IBackButtonListener
import com.solvolio.commonlogos.clippings.IEditClippingView
import com.solvolio.commonlogos.homepage.domain.getString
import com.solvolio.utility.android.view.SectionedListAdapter

/**
 * Requires "Id" and "DocumentKind" arguments
 */
class DocumentSelectorFragment : DialogFragment(), IBackButtonListener {
    /**
     * Both lateinit fields are set only in onCreate when arguments are present, and list rendering
     * and closeDialog rely on them.
     */
    private lateinit var initialSelectedDocumentId: String
    /**
     * Holds the current choice. It starts as the document with the initial id and is replaced by a
     * clicked document or a newly created one; the list's checkmark follows its id.
     */
    private lateinit var selectedDocumentInfo: IDocumentInfo
    /**
     * Kinds in argument order. Each becomes one row in the new-document section, and its documents
     * are appended to documentInfoList in the same order.
     */
    private val documentKindFilter = ArrayList<DocumentKind>()
    private val documentInfoList = ArrayList<IDocumentInfo>()
    /**
     * Kind picked from the new-document section; while null, new documents take the kind of the
     * selected document.
     */
    private var newDocumentKind: DocumentKind? = null
    /**
     * Resolved at construction, so a missing document manager throws as soon as the fragment is
     * instantiated.
     */
    private val documentManager: DocumentManagerBase = CommonLogosServices.getDocumentManager()
        ?: throw NullPointerException("Document Manager service not available")
    private lateinit var documentsListView: ListView

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Tapping outside dismisses without calling closeDialog, so the parent's target document
        // is left unchanged.
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // A missing "Id" argument throws here, and a kind name the manager does not know
            // throws on the `!!` below.
            initialSelectedDocumentId = requireArguments().getString("Id")!!
            requireArguments().getStringArrayList("DocumentKind")?.forEach {
                documentKindFilter.add(documentManager.getDocumentKind(it)!!)
            }
            loadDocumentInfos()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.document_selector, container, false)
        documentsListView = view.findViewById<View>(R.id.document_selector_list_view) as ListView
        documentsListView.adapter = createSectionedListAdapter()

        // The item type decides the action: a document selects and closes, a kind opens the create
        // dialog, and any other item is ignored.
        documentsListView.setOnItemClickListener { parent, view, position, id ->
            val item = parent.getItemAtPosition(position)
            if (item != null) {
                if (item is IDocumentInfo) {
                    selectedDocumentInfo = item
                    closeDialog()
                } else if (item is DocumentKind) {
                    newDocumentKind = item
                    openCreateNewDocumentFragment()
                }
            }
        }
        return view
    }

    private fun openCreateNewDocumentFragment() {
        // The title comes from the kind of the clicked row.
        val title =
            (newDocumentKind ?: selectedDocumentInfo.documentKind).titleForNewDocument
        val bundle = Bundle()
        bundle.putString("NewTitle", title)
        val fragment =
            CreateNewDocumentFragment()
        fragment.arguments = bundle
        replaceDialog()
        // The create dialog is shown as a child of this fragment, with the proposed title passed
        // as "NewTitle".
        fragment.show(childFragmentManager, "CreateNewDocumentFragment")
    }

    /**
     * Runs only while attached, since parentFragmentManager throws otherwise. It removes any
     * fragment tagged "DocumentSelectorFragment" in a transaction and adds that transaction to the
     * back stack under the same name.
     */
    private fun replaceDialog() {
        if (isAdded) {
            val manager = parentFragmentManager
            val transaction = manager.beginTransaction()
            val prev = manager.findFragmentByTag("DocumentSelectorFragment")
            if (prev != null) {
                transaction.remove(prev)
            }
            transaction.addToBackStack("DocumentSelectorFragment")
        }
    }

    private fun closeDialog() {
        // The cast throws unless the parent fragment implements IEditClippingView; dismissal
        // happens only after the id has been handed over.
        val parentFragment = parentFragment as IEditClippingView
        val documentId = selectedDocumentInfo.documentId
        parentFragment.setTargetDocumentId(documentId)
        dismiss()
    }

    /**
     * Back confirms the current selection rather than cancelling: the parent gets the selected id,
     * which is still the initial one if nothing was picked.
     */
    override fun onBackPressed(): Boolean {
        closeDialog()
        return true
    }

    /**
     * A long press confirms in the same way.
     */
    override fun onBackLongPressed(): Boolean {
        closeDialog()
        return true
    }

    private fun loadDocumentInfos() {
        documentKindFilter.forEach { kind ->
            val documentInfos = documentManager.getDocumentInfos(kind) ?: return@forEach
            documentInfoList.addAll(
                documentInfos
            )
        }
        selectedDocumentInfo =
            documentManager.getDocumentInfo(initialSelectedDocumentId)
    }

    private fun createSectionedListAdapter(): SectionedListAdapter {
        // Section 0 holds DocumentKind rows and section 1 holds IDocumentInfo rows, which is what
        // lets the click listener tell them apart by type.
        val sectionedAdapter = SectionedListAdapter(activity, R.layout.document_selector_sectioned_list_header)
        sectionedAdapter.addSection(0, getString(R.string.document_selection_new_document_header), NewDocumentAdapter(this))
        sectionedAdapter.addSection(1, getString(R.string.document_selection_title), DocumentsAdapter(this))
        return sectionedAdapter
    }

    fun createNewDocument(title: String) {
        // The kind comes from the clicked create row or, failing that, from the selected document.
        val createdDocumentInfo = documentManager.findOrCreateDocumentInfo(title, null,
                newDocumentKind ?: selectedDocumentInfo.documentKind)
        // The title is made unique before saving, so the saved title may differ from the one
        // typed.
        generateUniqueTitle(createdDocumentInfo, title)
        createdDocumentInfo.document.saveDocument()
        selectedDocumentInfo = createdDocumentInfo
        closeDialog()
    }

    private fun generateUniqueTitle(newDocumentInfo: IDocumentInfo, title: String?) {
        // The generated title is based on the stored title and the document's own id and kind. It
        // is written to the document only when it differs from the requested title.
        val generatedTitle = documentManager.generateUniqueDocumentTitle(newDocumentInfo.title, newDocumentInfo.documentId, newDocumentInfo.documentKind)
        if (generatedTitle != title) {
            newDocumentInfo.document.title = generatedTitle
        }
    }

    /**
     * Reads the fragment's lists directly, so they must be filled before the list is shown.
     * getItemId is 0 for every row, so clicks rely on the item, not the id.
     */
    private class DocumentsAdapter(private val fragment: DocumentSelectorFragment) : BaseAdapter() {
        override fun getCount(): Int {
            return fragment.documentInfoList.size
        }

        override fun getItem(position: Int): Any {
            return fragment.documentInfoList[position]
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: ViewHolder
            val view: View
            if (convertView == null) {
                // Rows are inflated without a parent, so layout params from the row layout's root
                // are not applied.
                view = LayoutInflater.from(parent?.context).inflate(R.layout.document_selector_item, null)
                holder = ViewHolder(parent!!)
                holder.title = view.findViewById(R.id.document_item_title) as TextView
                holder.subtitle = view.findViewById(R.id.document_item_subtitle) as TextView
                holder.checkmark = view.findViewById(R.id.document_item_checkmark) as ImageView
                view.tag = holder
            }
            else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }
            val documentInfo = fragment.documentInfoList[position]
            holder.title.text = documentInfo.title
            // Comparing ids rather than objects marks the selection even when it is held by a
            // different IDocumentInfo instance.
            if (documentInfo.documentId == fragment.selectedDocumentInfo.documentId) {
                holder.checkmark.visibility = View.VISIBLE
                holder.checkmark.setColorFilter(ContextCompat.getColor(view.context, R.color.notes_checkmark_color))
            }
            else {
                holder.checkmark.visibility = View.GONE
            }
            return view
        }
    }

    /**
     * One row per filter kind. getItem returns the DocumentKind itself, which the click listener
     * uses as the kind of the new document.
     */
    class NewDocumentAdapter (private val fragment: DocumentSelectorFragment) : BaseAdapter() {
        override fun getCount(): Int {
            return fragment.documentKindFilter.size
        }

        override fun getItem(position: Int): Any {
            return fragment.documentKindFilter[position]
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: ViewHolder
            val view: View
            if (convertView == null) {
                view = LayoutInflater.from(parent?.context).inflate(R.layout.document_selector_item, null)
                holder = ViewHolder(parent!!)
                holder.title = view.findViewById(R.id.document_item_title) as TextView
                holder.subtitle = view.findViewById(R.id.document_item_subtitle) as TextView
                holder.checkmark = view.findViewById(R.id.document_item_checkmark) as ImageView
                view.tag = holder
            }
            else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }
            // Every row shows the same italic label whatever its kind, and a recycled row keeps
            // the italic typeface set here.
            holder.title.text = getString(R.string.document_new_clippings_document)
            val typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC)
            holder.title.typeface = typeface
            return view
        }
    }

    /**
     * Kept in the row's tag so that recycled rows skip the findViewById lookups; its base view is
     * the parent list, not the row.
     */
    private class ViewHolder internal constructor(containerView: ViewGroup) :
        RecyclerView.ViewHolder(containerView) {
        lateinit var title: TextView
        lateinit var subtitle: TextView
        lateinit var checkmark: ImageView
    }

    companion object
}
