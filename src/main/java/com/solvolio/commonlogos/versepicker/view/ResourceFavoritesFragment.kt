/*
 * Lists the user's favorites that point into one resource and opens the one the user taps.
 * newInstance stores the resource id and an optional section id as arguments, which onViewCreated
 * reads before loading favoriteItems from FavoritesManager. onResume then reloads the list and
 * attaches the adapter. The adapter reads favoriteItems through elementAtIndex and count. A tap on
 * a row's title turns that favorite's app command into a Uri and passes it to navigateToEntry,
 * which either opens a reading view in MainActivity or returns the Uri as the host activity's
 * result.
 */
package com.solvolio.commonlogos.versepicker.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.MainActivity
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelUtility
import com.solvolio.digitallibrary.FavoriteItem
import com.solvolio.digitallibrary.FavoritesManager
import com.solvolio.digitallibrary.LogosResUri
import com.solvolio.utility.android.ViewUtility

class ResourceFavoritesFragment : Fragment() {
    private var resourceId: String? = null
    private var sectionId: String? = null
    private val favoriteItems: MutableList<FavoriteItem> = mutableListOf()
    private var adapter: ResourceFavoritesAdapter? = null
    /**
     * Set at the end of each onViewCreated so the following onResume reloads the list and attaches
     * the adapter once; cleared afterwards, so later resumes keep the current list.
     */
    private var refreshList = false
    private lateinit var listView: ListView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_resource_favorites, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        resourceId = requireArguments().getString("ResourceId")
        sectionId = requireArguments().getString("SectionId")
        listView = this.view?.findViewById<View>(R.id.resource_favorites_list) as ListView
        listView.itemsCanFocus = true
        listView.emptyView = this.view?.findViewById(R.id.resource_favorites_list_empty)
        
        // favoriteItems is a fragment field and outlives the view, so it is loaded here only while
        // empty; onResume reloads it regardless.
        if (favoriteItems.size < 1) {
            refreshList()
        }

        refreshList = true
    }

    override fun onResume() {
        super.onResume()
        if (refreshList) {
            refreshList()

            // Uses the stored adapter when one is set, otherwise builds one bound to the host
            // activity.
            val currentAdapter = adapter ?: ResourceFavoritesAdapter(requireActivity())
            listView.adapter = currentAdapter

            refreshList = false
        }
    }

    private inner class ResourceFavoritesAdapter(
        context: Context, // Needed to create view from resource
        private val m_inflater: LayoutInflater = LayoutInflater.from(context)
    ) : BaseAdapter() {
        override fun getCount(): Int {
            return this@ResourceFavoritesFragment.count
        }

        override fun getItem(position: Int): Any {
            return elementAtIndex(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var view = convertView
            // Only freshly inflated rows look up their title view; recycled rows reuse the
            // ViewHolder kept in their tag.
            if (view == null) {
                view = m_inflater.inflate(R.layout.resource_favorites_list_item, parent, false)
                val holder = ViewHolder().apply {
                    title = view?.findViewById<View>(R.id.favorite_item_title) as TextView
                }
                view.tag = holder
            }

            val item = elementAtIndex(position)
            val holder = view.tag as ViewHolder
            val title = item.title
            holder.title?.text = title
            // The listener is rebuilt on every bind so that a recycled row opens the favorite it
            // now shows, not the one it was first created for.
            holder.title?.setOnClickListener(OnItemRowClickListener(item))
            view.setOnCreateContextMenuListener(ViewUtility.EMPTY_CONTEXT_MENU_LISTENER)
            return view
        }


        inner class OnItemRowClickListener(private val favoriteItem: FavoriteItem) : View.OnClickListener {
            override fun onClick(v: View) {
                // LogosResUri.tryCreate can yield null; navigateToEntry answers that with a toast
                // instead of navigating.
                val uri: Uri = ResourcePanelUtility.createUriFromLogos4FavoritesItemDictionary(favoriteItem.appCommand)
                navigateToEntry(LogosResUri.tryCreate(uri))
            }
        }

        private inner class ViewHolder {
            internal var title: TextView? = null
        }
    }

    private fun elementAtIndex(position: Int): FavoriteItem {
        return favoriteItems[position]
    }

    private val count: Int
        get() = favoriteItems.size

    /**
     * Clears the list, then keeps only favorites whose app command Id equals resourceId and that
     * carry a Position or a Reference. For example, a favorite with a matching Id but neither key
     * is dropped. With a null resourceId the list stays empty and the empty view is shown.
     */
    private fun refreshList() {
        favoriteItems.clear()

        if (resourceId != null) {
            val favorites = FavoritesManager.getInstance().favorites
            favoriteItems.addAll(favorites.filter {
                resourceId == it.appCommand["Id"]
                        && (it.appCommand["Position"] != null || it.appCommand["Reference"] != null)
            })
        }
    }

    private fun navigateToEntry(logosResUri: LogosResUri?) {
        if (logosResUri != null) {
            val intent = Intent()
            intent.data = logosResUri.uri
            // Inside MainActivity the entry opens in a reading view, with the section id when one
            // was given; the intent built above is used only in the other branch.
            if (activity is MainActivity) {
                if (sectionId != null)
                    (activity as MainActivity).showRead(ReadingFeatureArguments(logosResUri.uri, sectionId!!))
                else
                    (activity as MainActivity).showRead(ReadingFeatureArguments(logosResUri.uri))
            } else {
                // Outside MainActivity the Uri is returned to the caller through the result
                // intent, and the host activity closes.
                requireActivity().setResult(Activity.RESULT_OK, intent)
                requireActivity().finish()
            }
        } else {
            Toast.makeText(activity, R.string.unable_to_navigate_to_requested_resource, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        /**
         * The argument keys must match those read in onViewCreated; a null sectionId is stored as
         * null, and the no-section reading view is then used.
         */
        fun newInstance(resourceId: String, sectionId: String?): ResourceFavoritesFragment {
            val args = Bundle().apply {
                putString("ResourceId", resourceId)
                putString("SectionId", sectionId)
            }

            return ResourceFavoritesFragment().apply {
                arguments = args
            }
        }
    }
}
