package com.solvolio.commonlogos.resourcedisplay

/**
 * The possible responses the user can make when presented an update message.
 */
enum class UserResponse {
    /**
     * The user wants to download and install the update now.
     */
    UPDATE,

    /**
     * The user does not want to download or install the update.
     */
    DONT_UPDATE,

    /**
     * The user does not want to download or install the update right now, but wants to be presented
     * with an update message later.
     */
    LATER
}
