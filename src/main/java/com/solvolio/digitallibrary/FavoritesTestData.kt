/*
 * Deletes test favorites, which are recognized by a marker string in their title. The deletion
 * runs in a coroutine launched with the default error handler. Progress messages go through
 * showMsg, which posts each toast on the main dispatcher because Toast must be shown from the UI
 * thread.
 */
package com.solvolio.digitallibrary

import android.widget.Toast
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.architecture.UIContextHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FavoritesTestData: CoroutineScopeBase() {
    private val marker = "X_FAV_TEST" //marker to indicate that we want this item to be destroyed later

    fun deleteTestFavorites() {
        launch (getDefaultErrorHandler())
        {
            showMsg("Deleting test favorites.  This will take a few minutes.")
            val mgr = FavoritesManager.getInstance()
            // The match is case-sensitive because ignoreCase is false, so a title with the marker
            // in another case is kept.
            val favs = mgr.favorites.filter { it.title.contains(marker, false) }
            println("Num favs to delete: ${favs.size}")

            // Items are deleted one at a time. An exception from deleteItem ends the loop and goes
            // to the error handler, so later items stay and the finish message is never shown.
            for (f in favs)
                mgr.deleteItem(f.id)

            showMsg("Finished deleting test favorites.")
        }
    }

    companion object {
        data class TestTemplate(val resourceId: String?, val reference: String, val favData: String)

        //artbitrary sample of templates for testing
        private val templates = listOf(
            TestTemplate("LLS:LEB", "+leb2", "Resource|Id=%resourceId|Reference=%reference|ReverseInterlinear=false"),
            TestTemplate(null, "+niv", "Guides|Key=ref%3d%reference|TemplateName=TextComparison"),
            TestTemplate(null, "+niv", "Guides|Key=ref%3d%reference|TemplateName=PassageGuide")
        )

    }

    private fun showMsg(message: String) {
        launch (Dispatchers.Main)
        {
            Toast.makeText(UIContextHolder.context, message, Toast.LENGTH_SHORT).show()
        }
    }
}
