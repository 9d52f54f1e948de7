/*
 * Kinds of run: SAME shared text, BASE removed text, VARIANT changed text.
 */
package com.solvolio.commonlogos.guides.textcomparison3.model

enum class CompareRunType {
    SAME,
    BASE,
    VARIANT,
}
