package com.lansavio.sermonsapi.models

/** A user's name and id. */
data class UserInfoDto(val name: String? = null, val userId: Int? = null)
