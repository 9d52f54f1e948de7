/*
 * Non-instantiable final class whose only member is its private constructor.
 */
package com.solvolio.documents;

public final class DocumentSyncUtility
{
    private DocumentSyncUtility()
    {
        // Prevent construction.
    }

}
