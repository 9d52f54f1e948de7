/*
 * Three history choices: include, include only locally, or exclude.
 */
package com.solvolio.commonlogos;

public enum HistoryOptions
{
    INCLUDE,
    INCLUDE_LOCAL_ONLY,
    EXCLUDE
}
