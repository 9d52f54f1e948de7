/*
 * Plain mutable holder for three public string fields, with no behaviour.
 */
package com.solvolio.commonlogos;

public final class LansavioLinkDto
{
    public String kind;
    public String reference;
    public String bible;
}
