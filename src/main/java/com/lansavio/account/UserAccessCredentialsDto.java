/*
 * Holds a user id, an optional impersonator id and a token/secret pair, and converts them to and
 * from JSON with JsonWriter and JsonReader. Reading goes through mutable builders: build accepts
 * properties in any order, logs and skips unknown names, and passes whatever it saw to the
 * builder. A missing userId therefore becomes 0, and a missing impersonator id or credentials
 * become null. Writing omits impersonatorId when it is null, and CredentialsDto writes its own
 * nested object.
 */
package com.lansavio.account;

import android.util.JsonReader;
import android.util.JsonWriter;
import android.util.Log;

import java.io.IOException;

/// <summary>
/// Represents a <see cref="UserAccessCredentials"/> object.
/// </summary>
final class UserAccessCredentialsDto {

	/// <summary>
	/// The user's ID.
	/// </summary>
	public final int userId;

	/// <summary>
	/// The impersonator's ID.
	/// </summary>
	public final Integer impersonatorId;

	/// <summary>
	/// The user's access credentials.
	/// </summary>
	public final CredentialsDto accessCredentials;

	private UserAccessCredentialsDto(int userId, Integer impersonatorId,
		CredentialsDto accessCredentials) {

		this.userId = userId;
		this.impersonatorId = impersonatorId;
		this.accessCredentials = accessCredentials;
	}

	public void toStream(JsonWriter writer) throws IOException {
		writer.beginObject();

		writer.name("userId").value(this.userId);

		// Omitting a null impersonator id means reading the output back yields null again, keeping
		// the round trip consistent.
		if (this.impersonatorId != null)
			writer.name("impersonatorId").value(this.impersonatorId);

		writer.name("accessCredentials");
		// accessCredentials must be non-null here, since its own toStream writes the nested
		// object.
		this.accessCredentials.toStream(writer);

		writer.endObject();
	}

	/**
	 * The reader must be positioned at the start of an object; this consumes through the matching
	 * endObject and leaves the reader after it.
	 */
	public static UserAccessCredentialsDto build(JsonReader reader) throws IOException {
		Builder builder = new Builder();

		reader.beginObject();

		String propertyName;
		while (reader.hasNext()) {
			propertyName = reader.nextName();

			if ("userId".equals(propertyName))
				builder.setUserId(reader.nextInt());
			else if ("impersonatorId".equals(propertyName))
				builder.setImpersonatorId(reader.nextInt());
			else if ("accessCredentials".equals(propertyName))
				builder.setAccessCredentials(CredentialsDto.build(reader));
			else {
				Log.w("UserAccessCredsDto", "unexpected property - " + propertyName);
				// skipValue consumes a whole unknown value, including nested objects or arrays, so
				// the next nextName stays aligned.
				reader.skipValue();
			}
		}

		reader.endObject();

		Log.i("UserAccessCredsDto", "returning new UserAccessCredentialsDto");

		return builder.build();
	}

	/// <summary>
	/// Represents a <see cref="UserAccessCredentials.CredentialsDto"/> object.
	/// </summary>
	public static final class CredentialsDto {

		/// <summary>
		/// The security token.
		/// </summary>
		public final String token;

		/// <summary>
		/// The security secret.
		/// </summary>
		public final String secret;

		private CredentialsDto(String token, String secret) {
			this.token = token;
			this.secret = secret;
		}

		public void toStream(JsonWriter writer) throws IOException {
			writer.beginObject();

			writer.name("token").value(this.token);
			writer.name("secret").value(this.secret);

			writer.endObject();
		}

		/**
		 * Called with the reader at the nested "accessCredentials" object; a property that does
		 * not appear stays null.
		 */
		public static CredentialsDto build(JsonReader reader) throws IOException {
			Builder builder = new Builder();

			reader.beginObject();

			String propertyName;
			while (reader.hasNext()) {
				propertyName = reader.nextName();

				if ("token".equals(propertyName))
					builder.setToken(reader.nextString());
				else if ("secret".equals(propertyName))
					builder.setSecret(reader.nextString());
				else {
					Log.w("UserAccessCredsDto", "unexpected property - " + propertyName);
					reader.skipValue();
				}
			}

			reader.endObject();

			return builder.build();
		}

		public static final class Builder {

			public Builder setToken(String value) {
				m_token = value;
				return this;
			}

			public Builder setSecret(String value) {
				m_secret = value;
				return this;
			}

			public CredentialsDto build() {
				return new CredentialsDto(m_token, m_secret);
			}

			private String m_token;
			private String m_secret;
		}

	}

	public static final class Builder {

		public Builder setUserId(int value) {
			m_userId = value;
			return this;
		}

		public Builder setImpersonatorId(Integer value) {
			m_impersonatorId = value;
			return this;
		}

		public Builder setAccessCredentials(CredentialsDto value) {
			m_accessCredentials = value;
			return this;
		}

		/**
		 * Fields never set keep their defaults: 0 for the user id and null for the others.
		 */
		public UserAccessCredentialsDto build() {
			return new UserAccessCredentialsDto(
				m_userId,
				m_impersonatorId,
				m_accessCredentials);
		}

		private int m_userId;
		private Integer m_impersonatorId;
		private CredentialsDto m_accessCredentials;
	}

}
