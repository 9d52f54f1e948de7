package com.solvolio.workspace;

/*
 * An interface for workspace snapshot managers.
 */
public interface IWorkspaceSnapshotManager
{
}
