/*
 * Carries product pricing that Jackson binds from JSON by explicit property names.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Prices and savings stay unparsed strings; any absent key leaves its property null, including
 * both Boolean flags.
 */
data class BookstoreProductPricingDto @JsonCreator constructor(
    @param:JsonProperty("retailPrice")
    val retailPrice: String? = null,
    @param:JsonProperty("userPrice")
    val userPrice: String? = null,
    @param:JsonProperty("usdUserPrice")
    val usdUserPrice: String? = null,
    @param:JsonProperty("savings")
    val savings: String? = null,
    @param:JsonProperty("hasNonUsdPreferredCurrency")
    val hasNonUsdPreferredCurrency: Boolean? = null,
    @param:JsonProperty("hasDiscountedPrice")
    val hasDiscountedPrice: Boolean? = null,
)
