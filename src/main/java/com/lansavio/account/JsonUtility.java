/*
 * Turns a UserAccessCredentialsDto into a JSON string by letting the DTO write itself through a
 * JsonWriter into an in-memory buffer. On an IOException the error is logged and an empty string
 * is returned.
 */
package com.lansavio.account;

import android.util.JsonWriter;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Support for serializing JSON formatted credentials.
 */
final class JsonUtility {

	static public String toJson(UserAccessCredentialsDto dto) {
		String s = "";

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		JsonWriter json = new JsonWriter(new OutputStreamWriter(bytes));

		try {
			try {
				dto.toStream(json);
			} finally {
				// Closing flushes the writer's buffered characters into the byte buffer, so it
				// must happen before the buffer is converted to a string.
				json.close();
			}
			s = bytes.toString("UTF-8");
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		}

		return s;
	}

	private static final String TAG = "JsonUtility";
}
