package com.lansavio.visualcopyapi.v1.models

/**
 * Each property defaults to null, so a field may arrive without name, kind or render
 * configuration.
 */
data class SmartMediaFieldDto(
    // the field name that clients must target in order to provide a field value.
    val name: String? = null,
    // the name to use for display purposes
    val display: String? = null,
    // the field kind
    val kind: String? = null,
    // render configuration information
    val render: SmartMediaFieldRenderDto? = null
)
