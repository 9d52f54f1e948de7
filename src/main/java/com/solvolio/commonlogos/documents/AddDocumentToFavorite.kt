/*
 * Adds a document to the FavoritesManager list, or renames the favorite it already has, and shows
 * a toast for each outcome. It scans the favorites for the first one whose command kind is a Logos
 * 4 document kind and whose Id contains the unique portion of this document's id. It returns false
 * only when that match already has the same title.
 */
package com.solvolio.commonlogos.documents

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.Logos4AppCommandUtility
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.reading.ReadingPaneUtility
import com.solvolio.digitallibrary.FavoriteItem
import com.solvolio.digitallibrary.FavoritesManager

object AddDocumentToFavorite {

    fun addToFavorites(context: Context?, documentInfo: IDocumentInfo, documentTitle: String): Boolean {
        // Matching is by substring, so any favorite Id that contains this portion counts as the
        // same document.
        val uniquePortionOfDocumentId = DocumentInfo.getUniquePortionOfDocumentId(documentInfo.documentId)
        var favoriteItem: FavoriteItem? = null
        for (item in FavoritesManager.getInstance().favorites) {
            val feat = item.appCommand.get("")
            // Favorites of other kinds are skipped before their Id is looked at.
            if (!Logos4AppCommandUtility.LOGOS_4_DOCUMENT_KINDS.contains(feat)) {
                continue
            }

            val itemDocId = item.appCommand.get("Id")
            if (itemDocId == null) {
                // A favorite with no Id is logged and skipped, and the scan goes on.
                Log.e("AddDocumentToFavorite", "DocumentId is null for Favorite Item: " + item.appCommand)
            } else if (itemDocId.contains(uniquePortionOfDocumentId)) {
                favoriteItem = item
                // The first match wins, and later duplicates are left alone.
                break
            }
        }

        // Add New Favorite
        if (favoriteItem == null) {
            val params = ReadingPaneUtility.generateDocumentParameters(documentInfo)
            FavoritesManager.getInstance().createFavorite(params, null, documentTitle)
            Toast.makeText(context, getString(R.string.favorite_added_message, documentTitle), Toast.LENGTH_SHORT).show()
        } else if (favoriteItem.title == documentTitle) {
            Toast.makeText(context, getString(R.string.favorite_existing_document, documentTitle), Toast.LENGTH_SHORT).show()
            return false
        } else {
            // rename
            favoriteItem.appCommand.put("title", documentTitle)
            // Both the stored command's title and the manager's record are updated, so they stay
            // the same.
            FavoritesManager.getInstance().rename(favoriteItem.id, documentTitle)
            Toast.makeText(context, R.string.favorite_changed_title, Toast.LENGTH_SHORT).show()
        }
        // True means a favorite was either created or renamed.
        return true
    }
}
