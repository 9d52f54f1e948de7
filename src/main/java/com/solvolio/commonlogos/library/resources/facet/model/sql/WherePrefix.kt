/*
 * Lists the two keywords, WHERE or AND, that may begin a SQL condition.
 */
package com.solvolio.commonlogos.library.resources.facet.model.sql

enum class WherePrefix
{
    WHERE, AND
}
