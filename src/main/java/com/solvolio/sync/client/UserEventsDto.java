/*
 * Deserialization target for the events response, with each map value read as a UserEventDto.
 */
package com.solvolio.sync.client;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Map;

class UserEventsDto
{
    @JsonDeserialize(contentAs = UserEventDto.class)
    Map<String, UserEventDto> events;
}
