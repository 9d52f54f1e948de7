/*
 * Non-instantiable final class whose only member is its private constructor.
 */
package com.solvolio.documents.contracts.documentsharing;

public final class GroupDocumentUtility
{
    private GroupDocumentUtility()
    {
        // Prevent construction.
    }

}
