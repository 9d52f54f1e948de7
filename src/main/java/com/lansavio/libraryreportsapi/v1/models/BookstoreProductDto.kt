package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * data model
 * information about a bookstore product
 * @property productId The ID of the product
 * @property title The title of the product
 * @property description A description of the product
 * @property image The product image
 * @property page A command for a page for the product
 * @property addToCart A command that will add the product to the current cart
 * @property preview A command that will preview the product
 * @property sourceResourceId The ID of the resource this product came from
 * @property pricing The pricing information for the product
 */
data class BookstoreProductDto @JsonCreator constructor(
    @JsonProperty("productId") val productId: Int? = null,
    @JsonProperty("title") val title: String? = null,
    @JsonProperty("description") val description: String? = null,
    @JsonProperty("image") val image: ImageDto? = null,
    @JsonProperty("page") val page: CommandDto? = null,
    @JsonProperty("addToCart") val addToCart: CommandDto? = null,
    @JsonProperty("preview") val preview: CommandDto? = null,
    @JsonProperty("sourceResourceId") val sourceResourceId: String? = null,
    @JsonProperty("pricing") val pricing: BookstoreProductPricingDto? = null,
)
