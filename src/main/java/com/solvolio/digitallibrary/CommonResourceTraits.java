/*
 * Class with no members; its private constructor blocks all instances.
 */
package com.solvolio.digitallibrary;

public final class CommonResourceTraits {
    private CommonResourceTraits() { }
}
