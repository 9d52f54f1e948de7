/*
 * Builds in-memory Group objects; the default one gets a localized name and the kind "general",
 * and no other field is set.
 */
package com.solvolio.commonlogos;

import android.content.Context;

import com.solvolio.documents.contracts.accounts.Group;

public final class GroupsUtility
{
    /**
     * The group that stands for the user's own notes, not shared with a group; it is listed
     * before the groups the user joined.
     */
    public static Group createDefaultMyLansavioGroup(Context context)
    {
        Group group = new Group();
        group.name = context.getString(R.string.groups_my_lansavio);
        group.kind = "general";
        return group;
    }

    private GroupsUtility()
    {
    }
}
