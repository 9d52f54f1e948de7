package com.solvolio.commonlogos.communitynotes;

/**
 * The different kinds of community note icons that may be shown to indicate whether or not a
 * community note is present on a given resource location.
 */
public enum CommunityNoteIconKind {
    /**
     * The icon to show when the current account has a community note on a given resource location.
     */
    CurrentAccount,

    /**
     * The icon to show when another account (not the current account) has a community note on a
     * given resource location.
     */
    OtherAccount
}
