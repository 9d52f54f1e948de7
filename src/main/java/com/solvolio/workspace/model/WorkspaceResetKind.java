/*
 * Two kinds of workspace reset: the default workspace or a Bible one.
 */
package com.solvolio.workspace.model;

/**
 * The workspace a reset link asks for; the link names it in lower case, e.g. "bible".
 */
public enum WorkspaceResetKind
{
    DEFAULT,
    BIBLE
}
