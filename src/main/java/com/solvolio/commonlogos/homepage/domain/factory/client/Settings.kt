package com.solvolio.commonlogos.homepage.domain.factory.client

import androidx.annotation.Keep

/**
 * @param selection the record fields the service should return
 */
@Keep
data class Settings(
    val selection: List<String>?
)
