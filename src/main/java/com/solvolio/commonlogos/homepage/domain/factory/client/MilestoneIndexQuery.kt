package com.solvolio.commonlogos.homepage.domain.factory.client

import androidx.annotation.Keep

/**
 * @param dataType used for the prioritized commentary and study bible service request
 * @param language used for get headword dictionaries service request
 */
@Keep
data class MilestoneIndexQuery(
    val dataType: String? = null,
    val language: String? = null
)
