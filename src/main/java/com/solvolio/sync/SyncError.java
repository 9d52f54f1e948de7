package com.solvolio.sync;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.solvolio.utility.JsonUtility;

/**
 * Information about a sync error.
 */
public class SyncError {
	/**
	 * The submitted item that caused the error.
	 * This field is optional when serializing the object to JSON.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String id;

	/**
	 * The error code.
	 * This field is optional when serializing the object to JSON.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String code;

	/**
	 * The error message.
	 * This field is optional when serializing the object to JSON.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String msg;

	/**
	 * The error details.
	 * This field is optional when serializing the object to JSON.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public Object details;

	/**
	 * The submitted item that caused the error.
	 * @return The submitted item ID.
	 */
	public final String getSubmittedItemId() {
		// The getters expose the public JSON fields, which are written only when non-null.
		return this.id;
	}

	/**
	 * The error code.
	 * @return The error code.
	 */
	public final String getErrorCode() {
		return this.code;
	}

	/**
	 * The error message.
	 * @return The error message.
	 */
	public final String getErrorMessage() {
		return this.msg;
	}

	/**
	 * The error details.
	 * @return The error details.
	 */
	public final Object getErrorDetails() {
		return this.details;
	}

	/** Converts the item to a JSON string.
	 *
	 * @return A representation of the item in JSON format.
	 */
	@Override
	public String toString() {
		return JsonUtility.toJson(this);
	}
}
