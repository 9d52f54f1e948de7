package com.solvolio.commonlogos.guides.textcomparison3.presenter

/**
 * Lists the three load directions: FIRST, UP and DOWN.
 */
enum class LoadDirection {
    FIRST,
    UP,
    DOWN,
}
