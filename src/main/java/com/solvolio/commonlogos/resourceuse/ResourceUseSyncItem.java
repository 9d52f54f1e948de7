/*
 * A resource-use sync item with no extra fields of its own: validation does nothing, any two items
 * count as equivalent, and a clone is a fresh, empty item.
 */
package com.solvolio.commonlogos.resourceuse;

import com.solvolio.sync.SyncItem;

public final class ResourceUseSyncItem extends SyncItem {
   public static final String SERVICE_NAME = "ResourceUses";

   @Override
   protected void validateCore() {
   }

   @Override
   protected boolean isEquivalentToCore(SyncItem other) {
      return true;
   }

   @Override
   protected SyncItem cloneCore() {
      return new ResourceUseSyncItem();
   }
}
