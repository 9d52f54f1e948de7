/*
 * Joins non-empty SQL conditions with "and". A list that holds only empty strings gives an empty
 * string.
 */
package com.solvolio.commonlogos.library.resources.facet.model.sql

import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm

fun combineClauses(wheres: Array<String>, prefix: WherePrefix): String {
    val validClauses = wheres.filter { it.isNotEmpty() }
    if (validClauses.isEmpty()) return ""
    // ["", "a=1", "b=2"] with AND gives " AND a=1 and b=2", with a leading space so it can be
    // appended to a query.
    return validClauses.joinToString(prefix = " " + prefix.name + " ", separator = " and ")
}

fun combineClauses(wheres: List<String>): String {
    val validClauses = wheres.filter { it.isNotEmpty() }
    if (validClauses.isEmpty()) return ""
    return validClauses.joinToString(separator = " and ")
}

fun combineTermClauses(terms: List<FacetTerm>): String {
    val wheres = terms.map { it.resourceFilter.where }
    return combineClauses(wheres)
}
