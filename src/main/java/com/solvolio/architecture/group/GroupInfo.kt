/*
 * Group record of id, display name and optional avatar URL with value equality.
 */
package com.solvolio.architecture.group

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class GroupInfo(val groupId: String, val name: String, val avatarUrl: String?)
