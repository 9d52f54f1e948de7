/*
 * Each constant stores its numeric weight once, in the constructor, and getWeight returns it
 * unchanged.
 */
package com.solvolio.richtext;

/**
 * Font weights, each with its numeric weight (400 is normal, 700 bold).
 */
public enum RichTextFontWeight
{
    Normal(400),
    Bold(700);

    RichTextFontWeight(int weight)
    {
        m_weight = weight;
    }

    public int getWeight() { return m_weight; }

    private final int m_weight;
}
