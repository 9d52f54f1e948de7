/*
 * Provides one shared resource collection list client, created on first access from a private
 * preferences store named TextComparison3Guide and the string "collection".
 */
package com.solvolio.commonlogos.guides.textcomparison3.model

import android.content.Context

import com.solvolio.commonlogos.resourcecollections.ResourceCollectionListClient
import com.solvolio.utility.android.ApplicationUtility

object TextComparison3ResourceCollectionListClientFactory {
    val instance = ResourceCollectionListClient(ApplicationUtility.getApplicationContext()
            .getSharedPreferences("TextComparison3Guide", Context.MODE_PRIVATE), "collection")
}
