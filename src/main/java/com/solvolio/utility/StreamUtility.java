/*
 * Copies or reads input streams in 1024-byte chunks, and each failure is logged and reported as
 * false or a failed TryResult instead of being thrown.
 */
package com.solvolio.utility;

import android.util.Log;

import com.google.common.io.Closeables;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtility {

	public static TryResult<byte[]> readToEndAndClose(InputStream stream) {
		ByteArrayOutputStream streamDest = new ByteArrayOutputStream(1024);
		boolean success = false;
		try {
			byte[] buffer = new byte[1024];
			int bytesRead;

			while ((bytesRead = stream.read(buffer)) != -1) {
				streamDest.write(buffer, 0, bytesRead);
			}

			success = true;
		} catch (IOException e) {
			// The bytes read so far are thrown away, because success stays false and a failed
			// result is returned.
			Log.w("StreamUtility", e);
		} finally {
			// The stream is closed whether or not reading succeeded.
			closeQuietly(stream);
		}

		return (success) ?
				TryResult.create(success, streamDest.toByteArray()) :
				TryResult.<byte[]>getFailed();
	}

	public static boolean copyAndClose(InputStream streamInput, OutputStream streamOutput) {
		// Both streams are closed even if copy throws an unchecked exception.
		try {
			return copy(streamInput, streamOutput);
		} finally {
			closeQuietly(streamInput);
			closeQuietly(streamOutput);
		}
	}

	/**
	 * Neither stream is flushed or closed here; the caller keeps ownership of both.
	 */
	public static boolean copy(InputStream streamInput, OutputStream streamOutput) {
		try {
			byte[] buffer = new byte[1024];
			int bytesRead;

			while ((bytesRead = streamInput.read(buffer)) != -1) {
				streamOutput.write(buffer, 0, bytesRead);
			}

			return true;
		} catch (IOException e) {
			Log.w("StreamUtility", e);
			return false;
		}
	}

	public static void closeQuietly(Closeable closeable) {
		try {
			// With the flag set to true, Guava logs and swallows any IOException, and it accepts a
			// null argument.
			Closeables.close(closeable, true);
		} catch (IOException e) {
			// Should not happen...
			Log.e("StreamUtility", "IOException should not have been thrown.", e);
		}
	}

}
