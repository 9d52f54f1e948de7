/*
 * Represents a favorite folder that adds nothing to the common favorite fields and serialises
 * itself to JSON through toString.
 */
package com.solvolio.digitallibrary;

import com.solvolio.utility.JsonUtility;

import java.util.UUID;

public final class FavoriteFolder extends FavoriteElement
{
   public FavoriteFolder(UUID guidId, UUID guidParentId, int nPositionIndex, String strTitle, long rank)
   {
      super(guidId, guidParentId, nPositionIndex, strTitle, rank);
   }

   @Override
   public String toString()
   {
      return JsonUtility.toJson(this);
   }
}
