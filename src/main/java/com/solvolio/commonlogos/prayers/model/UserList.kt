/*
 * Wraps users so the whole set caches as one object.
 */
package com.solvolio.commonlogos.prayers.model

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class UserList(val userList:List<User>)
