package com.solvolio.commonlogos.reading.actionbar.omniboxitemfactory

import com.solvolio.digitallibrary.FavoriteItem
import com.solvolio.digitallibrary.FavoritesManager

/**
 * Queries favorites by a keyword string, keeping only valid favorites.
 * The results go through three steps: 1. filter 2. sort 3. limit.
 */
class FavoritesKeyWordQuery(val keyWord: String) {
    /**
     * Holds the validity rule applied to every matched favorite before sorting.
     */
    private val favoriteTypeHelper = FavoriteTypeHelper()
    
    fun getFavorites(): List<FavoriteItem> {
        // A favorite matches if its app command fits any pattern in the first list or its title
        // fits the second.
        val favoritesLike = favoritesManager.getFavoritesLike(createAppCommandLikeParams(keyWord), createTitleLikeParams(keyWord))
        // Filter out invalid favorites, sort alphabetically by title and keep at most RESULT_LIMIT
        return favoritesLike
            .filter { favoriteTypeHelper.isValidFavorite(it) }
            .sortedBy { it.title }
            .take(RESULT_LIMIT)
    }
    
    /**
     * Creating the query parameters.
     */
    private fun createAppCommandLikeParams(word: String): List<String> {
        // The keyword is placed inside the patterns unescaped, so a "%" or "_" in the input also
        // acts as a wildcard.
        return listOf(
            "%bk.%$word%",
            "%word%$word%",
            "%QueryText%$word%")
    }
    
    private fun createTitleLikeParams(word: String): List<String> {
        return listOf("%$word%")
    }
    
    companion object {
        /**
         * One shared manager instance serves every query object.
         */
        private val favoritesManager = FavoritesManager.getInstance()

        /**
         * Limit the results from showing any more than 3.
         */
        private val RESULT_LIMIT = 3
    }
}
