/*
 * Builds the favorites section of the omnibox for one open resource. prepare starts an async job
 * in this scope that loads the resource's parseable milestone data types and its verse map, and
 * getItems awaits that job, so prepare or clear must run before getItems. Input that parses as a
 * Bible reference and fits the chapter-or-range pattern is looked up by reference, and any other
 * input is looked up by keyword. Each favorite found becomes an action item that hands its app
 * command to the presenter, and the list is passed through prependIfNotEmpty with a favorites
 * header.
 */
package com.solvolio.commonlogos.reading.actionbar.omniboxitemfactory

import android.content.Context
import android.util.Log
import com.solvolio.architecture.CoroutineScopeContinuedBase
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.app.prependIfNotEmpty
import com.solvolio.commonlogos.reading.actionbar.OmniboxActionListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxHeaderListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxPresenter
import com.solvolio.datatypes.IBibleReference
import com.solvolio.datatypes.IDataType
import com.solvolio.digitallibrary.FavoriteItem
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.VerseMapData
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.WorkState
import com.solvolio.utility.android.ApplicationUtility
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlin.coroutines.CoroutineContext

class FavoritesFactory(
        val presenter : OmniboxPresenter,
        val context: Context, coroutineContext: CoroutineContext
) : CoroutineScopeContinuedBase(coroutineContext), IResourceOmniboxItemFactory {
    
    private var resourceInfo : IResourceInfo? = null
    
    private var verseMapData : VerseMapData? = null
    
    /**
     * Lateinit: reading it in getItems before prepare or clear has assigned it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dataPrepared : Deferred<Boolean>
    
    /**
     * Starts empty, so reference parsing finds nothing until the prepare job has filled it.
     */
    private var resourceMilestoneDataTypes : List<IDataType> = listOf()
    
    private val favoriteTypeHelper = FavoriteTypeHelper()
    
    override fun prepare(resourceInfo: IResourceInfo) {
        Log.d("FavoritesFactory", "Favorites prepare")
        this.resourceInfo = resourceInfo
        
        // The job writes resourceMilestoneDataTypes and verseMapData, and getItems reads them only
        // after awaiting it, so those reads see the loaded values.
        dataPrepared = async {
            val dataTypeManager = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())
            val milestoneDataTypeIds = LogosServices.getLibraryCatalog().getMilestoneDataTypes(resourceInfo.resourceId)
            resourceMilestoneDataTypes = milestoneDataTypeIds
                                                 .map { id -> dataTypeManager.getDataType(id) }
                                                 .filter { datatype -> datatype.canParse() }
            
            verseMapData = getVerseMapData(resourceInfo.resourceId)
            true
        }
    }
    
    override fun clear() {
        // A job that yields false makes getItems skip both queries and return an empty result.
        dataPrepared = async { false }
    }
    
    override suspend fun getItems(inputText: String): List<OmniboxListItem> {
        Log.d("FavoritesFactory", "Favorites getitems start")
        val result = mutableListOf<OmniboxListItem>()
        
        if (dataPrepared.await()) {
            val reference = getBibleReferenceIfInResource(inputText)

            val favorites: Iterable<FavoriteItem> =
                if (reference != null && REF_WITH_CHAPTER_OR_RANGE.containsMatchIn(inputText)) {
                    FavoritesReferenceQuery(reference, verseMapData).getFavorites()
                } else {
                    FavoritesKeyWordQuery(inputText).getFavorites()
                }

            result.addAll(favorites.map { favorite ->
                OmniboxActionListItem(
                    title = favorite.title,
                    iconId = favoriteTypeHelper.getIconFor(favorite)
                ) { showFavorite(favorite.appCommand) }
            })
        }
        Log.d("FavoritesFactory", "Favorites getitems end")

        return result
                .prependIfNotEmpty(OmniboxHeaderListItem(getString(R.string.favorites_feature_title)))
    }

    internal fun showFavorite(favoriteAppCommandParametersDictionary: ParametersDictionary) {
        presenter.navigateToFavorite(favoriteAppCommandParametersDictionary)
    }

    /**
     * Tries the data types in catalog order and returns the first result that is an
     * IBibleReference, or null when none match.
     */
    private fun getBibleReferenceIfInResource(inputText: String): IBibleReference? {
        for (dataType in resourceMilestoneDataTypes) {
            val match = dataType.currentLocaleFormatInfo.parseReference(inputText)
            if (match != null && match is IBibleReference) {
                Log.d("FavoritesFactory", "Data type: $dataType parsed $match")
                return match
            }
        }
        return null
    }
    
    private fun getVerseMapData(resourceId: String): VerseMapData? {
        // If no resource opens, the verse map is null and is passed on to FavoritesReferenceQuery
        // unchanged.
        val resource = LogosServices.getOpenResourceHelper().openResource(resourceId, true)
        return resource?.loadVerseMap(WorkState.NONE)
    }
    
    companion object {
        // At least two characters followed by a chapter digit or a range dash
        private val REF_WITH_CHAPTER_OR_RANGE = Regex(".{2,}[1-9-]+")
    }
}
