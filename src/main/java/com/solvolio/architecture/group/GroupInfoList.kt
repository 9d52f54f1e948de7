/*
 * Wraps the GroupInfo list so GroupInfoCache can store it as one DtoCache entry.
 */
package com.solvolio.architecture.group

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class GroupInfoList (val groupList: List<GroupInfo>)
