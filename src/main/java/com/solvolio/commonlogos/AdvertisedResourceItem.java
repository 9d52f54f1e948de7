/*
 * ResourceItem subclass that adds a price string; toString lists the inherited title and resource
 * fields together with the price.
 */
package com.solvolio.commonlogos;

public final class AdvertisedResourceItem extends ResourceItem {
    /**
     * Package-private, so only code in this package can set it.
     */
    String price;

    @Override
    public String toString() {
        return "AdvertisedResourceItem[titleId=" + this.titleId + ", resourceId=" + this.resourceId + ", resourceTitle=" + this.resourceTitle + ", price=" + this.price + "]";
    }
}
