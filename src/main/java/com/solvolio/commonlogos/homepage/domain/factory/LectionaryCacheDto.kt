/*
 * Pairs the resource IDs used for lectionary generation with the models generated from them.
 */
package com.solvolio.commonlogos.homepage.domain.factory

import com.solvolio.utility.KeepForProguard

import lansavio.digitallibrarynative.homepage.LectionaryCardModel

@KeepForProguard
data class LectionaryCacheDto(
    val ids: List<String>,
    val models: List<LectionaryCardModel>)
