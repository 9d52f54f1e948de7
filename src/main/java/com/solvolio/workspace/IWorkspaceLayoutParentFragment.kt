package com.solvolio.workspace

interface IWorkspaceLayoutParentFragment {
    /*
    Interface to the parent fragment which hosts the workspace layout views
     */
    fun updateToolbarTitle(title: String)
    /**
     * Navigation callbacks up to the hosting fragment.
     */
    fun goToPrevious()
    fun showRecent()
    fun closeModal()
}
