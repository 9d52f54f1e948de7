/*
 * Groups workspace preference keys under one object, which declares no members.
 */
package com.solvolio.workspace

object WorkspacePreferenceKeys
