/*
 * Callback receiving document infos together with a string-keyed map of groups.
 */
package com.solvolio.commonlogos.documents

import com.solvolio.documents.contracts.accounts.Group

interface IDocumentLoaderListener {

    fun loadDocuments(documentInfos: List<IDocumentInfo>, groups: Map<String, Group>)
}
