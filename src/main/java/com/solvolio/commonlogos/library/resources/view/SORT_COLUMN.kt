/*
 * Defines the columns the resource list can be sorted by.
 */
package com.solvolio.commonlogos.library.resources.view

enum class SORT_COLUMN { title, rating, recent }
