/*
 * Carries one touch-point event as it is stored and uploaded. Jackson serializes it with
 * NON_DEFAULT inclusion, which leaves out fields at their default value, such as a zero userId or
 * null strings.
 */
package com.solvolio.touchpoints;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.KeepForProguard;
import com.solvolio.utility.StringUtility;

import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@KeepForProguard
class TouchPointEventDto
{
	@JsonProperty("userId")
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	public int userId;
	@JsonProperty("registrationId")
	public int registrationId;
	@JsonProperty("eventType")
	public String eventType;
	@JsonProperty("date")
	public String date;
	@JsonProperty("deviceId")
	public String deviceId;
	@JsonProperty("application")
	public String application;
	@JsonProperty("model")
	public String model;
	@JsonProperty("platform")
	public String platform;
	@JsonProperty("operatingSystem")
	public String operatingSystem;
	@JsonProperty("applicationVersion")
	public String applicationVersion;
	@JsonProperty("data")
	public Map<String, Object> data;
	
	/**
	 * Only when all five strings are non-empty does the event go to the full-events endpoint;
	 * createEvent fills them only for users who are not signed in, so events of signed-in users
	 * stay partial.
	 */
	boolean isFullEvent()
	{
		return !StringUtility.isNullOrEmpty(application)
			&& !StringUtility.isNullOrEmpty(applicationVersion)
			&& !StringUtility.isNullOrEmpty(deviceId)
			&& !StringUtility.isNullOrEmpty(platform)
			&& !StringUtility.isNullOrEmpty(operatingSystem);
	}
}
