/*
 * Marker interface with no members, implemented by none of these classes.
 */
package com.solvolio.commonlogos.library.resources.facet.model.sql

interface IHeirarchyFacetSql
