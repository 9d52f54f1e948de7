package com.solvolio.commonlogos.guides.textcomparison3.model;

/**
 * An enumeration indicating the context of the rendering for a given data type.
 */
public enum DataTypeRenderStyle
{
    /**
     * Do not render any display value for the data type.
     */
    None,

    /**
     * Render the display value for the data type in a long format.
     */
    Long,

    /**
     * Render the display value for the data type in a medium format.
     */
    Medium,

    /**
     * Render the display value for the data type in a shortened format.
     */
    Short,

    /**
     * Render the display value for the data type for use on the column headers.
     */
    Display,
}
