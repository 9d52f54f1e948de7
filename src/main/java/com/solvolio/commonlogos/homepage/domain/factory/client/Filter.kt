/*
 * Pairs a field name with a value; either may be null.
 */
package com.solvolio.commonlogos.homepage.domain.factory.client

data class Filter(val field: String?, val value: String?)
