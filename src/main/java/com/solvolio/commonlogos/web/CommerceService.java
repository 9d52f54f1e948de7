/*
 * Holds the JSON shapes of a commerce product query reply. The reply has a total count and an
 * array of products, each with a name, numeric SKU, sale price, category and linked resource ids.
 * Jackson maps each field by its JsonProperty name.
 */
package com.solvolio.commonlogos.web;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.KeepForProguard;
import com.solvolio.utility.net.ServiceBase;

import java.util.List;

public final class CommerceService extends ServiceBase {

    @KeepForProguard
    private static final class CommerceServicesProductsDto
    {
        @JsonProperty("total")
        public long total;

        @JsonProperty("products")
        public CommerceServicesProductDto[] products;

    }

    @KeepForProguard
    private static final class CommerceServicesProductDto
    {
        @JsonProperty("name")
        public String name;

        @JsonProperty("sku")
        public long sku;

        /**
         * Boxed Double, so an absent price can stay null instead of becoming zero.
         */
        @JsonProperty("salePrice")
        public Double salePrice;

        @JsonProperty("category")
        public String category;

        @JsonProperty("resourceIds")
        public List<String> resourceIds;
    }
}
