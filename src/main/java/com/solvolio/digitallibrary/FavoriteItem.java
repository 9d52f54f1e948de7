/*
 * Holds a favorite entry that carries a command parameter dictionary and a resource id on top of
 * the common favorite fields, and serialises itself to JSON in toString.
 */
package com.solvolio.digitallibrary;

import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.ParametersDictionary;

import java.util.UUID;

public final class FavoriteItem extends FavoriteElement
{
   private String m_strResourceId;
   private ParametersDictionary m_paramsCommand;

   public FavoriteItem(UUID guidId, UUID guidParentId, int nPositionIndex, String strTitle,
         ParametersDictionary paramsCommand, String strResourceId, long rank)
   {
      super(guidId, guidParentId, nPositionIndex, strTitle, rank);

      // A missing command is rejected with the parameter name as the message, while the resource
      // id is stored without any check and may be null.
      if (null == paramsCommand)
      {
         throw new IllegalArgumentException("paramsCommand");
      }
      m_paramsCommand = paramsCommand;
      m_strResourceId = strResourceId;
   }

   public ParametersDictionary getAppCommand()
   {
      return m_paramsCommand;
   }

   public String getResourceId()
   {
      return m_strResourceId;
   }

   @Override
   public String toString()
   {
      return JsonUtility.toJson(this);
   }
}
