/*
 * Bullet styles a list can take, stored in RichTextList.listKind.
 */
package com.solvolio.richtext;

public enum RichTextListKind
{
    Disc,
    Decimal,
}
