package com.solvolio.commonlogos.homepage.domain.state

/**
 * The state of an individual section
 */
public data class SectionState(
    public val id: String,
    public var visible: Boolean,
    public var active: Boolean,
)
