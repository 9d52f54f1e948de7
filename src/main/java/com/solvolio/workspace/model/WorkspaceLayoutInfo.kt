/*
 * Holds a workspace layout's id, title and tab count, with equality and hash based on all three
 * fields. Changing the mutable title or numberOfTabs therefore changes the hash of an instance
 * already stored in a hash set or used as a map key.
 */
package com.solvolio.workspace.model

class WorkspaceLayoutInfo(
        val id: String,
        var title: String,
        var numberOfTabs: Int
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is WorkspaceLayoutInfo) {
            return false
        }

        if (id != other.id) {
            return false
        } else if (title != other.title) {
            return false
        } else if (numberOfTabs != other.numberOfTabs) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + numberOfTabs.hashCode()
        return result
    }

    override fun toString(): String {
        return "WorkspaceLayoutInfo(id=$id, title=$title, numberOfTabs=$numberOfTabs)"
    }
}
