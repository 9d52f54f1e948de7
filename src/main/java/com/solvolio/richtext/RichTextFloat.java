/*
 * Float placement options for an inline object: none, left or right.
 */
package com.solvolio.richtext;

public enum RichTextFloat
{
    None,
    Left,
    Right
}
