package com.solvolio.sync.client;

/**
    Container for a single event's revision.  Named for JSON deserialization.
 */
class UserEventDto
{
    /**
     * Field name must match the JSON key for deserialization.
     */
    public String rev;
}
