package com.solvolio.digitallibrary;

public final class BetaCodeUtility {
    private BetaCodeUtility() { }
    // Currently returns the input unchanged.
    public static String decodeGreek(String betaCode) {
        return betaCode;
    }
}
