/*
 * Loads the document list on a background coroutine and hands it to the listener on the main
 * thread. It resolves the requested kinds through the document manager, or uses the product
 * configuration's kinds when none are given, and keeps only documents of those kinds. When the
 * device is online, it asks AccountService for the group of each such document that has a group id
 * and builds a map from group id to group. The listener gets the filtered documents and that map,
 * which stays empty when offline.
 */
package com.solvolio.commonlogos.documents

import com.google.common.collect.Maps
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.DocumentListFragment
import com.solvolio.digitallibrary.web.AccountService
import com.solvolio.documents.contracts.accounts.Group
import com.solvolio.utility.StringUtility
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.NetworkConnectivityUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DocumentLoader(private val listener: IDocumentLoaderListener) : CoroutineScopeBase() {

    fun loadDocuments(kindsToLoad: List<DocumentListFragment.KindMode>?){
        launch(defaultErrorHandler) {
            // Unknown kind names become null entries rather than being dropped, because the
            // mapping keeps one result per requested kind.
            var documentKindsToLoad: List<DocumentKind?>? = null
            if (kindsToLoad != null) {
                documentKindsToLoad = kindsToLoad.map {documentKindString ->
                    CommonLogosServices.getDocumentManager()?.getDocumentKind(
                        documentKindString.toString()
                    )
                }
            }
            // Only a null argument reaches the fallback; an empty list stays empty and so filters
            // out every document.
            if (documentKindsToLoad == null) {
                documentKindsToLoad =
                    CommonLogosServices.getProductConfiguration().documentListDocumentKinds
            }
            val allDocuments = CommonLogosServices.getDocumentManager()!!
            val allDocumentInfos = allDocuments.allDocumentInfos
            // `== true` treats a null kind list as no match, so such a list yields no documents.
            val documents =
                allDocumentInfos.filter { documentKindsToLoad?.contains(it.documentKind) == true }
            val groupMap: MutableMap<String, Group> = Maps.newHashMap()
            if (NetworkConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext())) {
                val accountService = AccountService()

                // Build list of documents whose groups still need loading
                val groupIdDocuments = documents.filter {
                    !StringUtility.isNullOrEmpty(
                        it.groupId
                    ) && !groupMap.containsKey(it.groupId)
                }

                for (document in groupIdDocuments) {
                    val group = accountService.getGroup(document.groupId)
                    // Groups whose lookup returns null get no entry, so the listener must handle
                    // documents whose group id is missing from the map.
                    if (group != null) {
                        groupMap[document.groupId] = group
                    }
                }
                accountService.close()
            }
            // The listener runs on the main dispatcher, as a child of this coroutine, so UI code
            // can use the results directly.
            launch(Dispatchers.Main) {
                listener.loadDocuments(documents, groupMap)
            }
        }
    }

}
