/*
 * Builds OAuth 1.0 Authorization header strings in two styles. PLAINTEXT headers carry the secrets
 * directly as the signature. HMAC-SHA1 headers are signed over a base string made from the method,
 * normalized URL and sorted parameters. The HMAC path goes from the parameter map, to the
 * signature base with query parameters merged in, to the signature, which is then added to the map
 * and joined as key="value" pairs. percentEncode is the shared encoder: it turns text into UTF-8
 * bytes, keeps unreserved ASCII and writes every other byte as %XX.
 */
package com.lansavio.account;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers for building OAuth 1.0 authorization headers.
 */
public final class OAuthUtility {

	/**
	 * Top level, public API for getting authorization header.
	 */
	public static String getAuthorizationHeader(String consumerToken, String consumerSecret) {
		// The token and secret are appended without encoding. "%26" is an encoded '&', so a secret
		// "abc" gives oauth_signature="abc%26", which is the consumer secret followed by an empty
		// token secret.
		return new StringBuilder()
				.append("OAuth ")
				.append("oauth_consumer_key=\"")
				.append(consumerToken).append("\",")
				.append("oauth_signature=\"")
				.append(consumerSecret).append("%26\",") // UTF-8 reserved character code
				.append("oauth_signature_method=\"")
				.append(ACCOUNT_SIGNATURE_METHOD).append("\",")
				.append("oauth_version=\"")
				.append(ACCOUNT_VERSION).append("\"")
				.toString();
	}

	/**
	 * Top level, public API for getting authorization header, with access token/secret
	 */
	public static String getAuthorizationHeader(String consumerToken, String consumerSecret, String accessToken, String accessSecret) {
		// The secrets are encoded once here and the whole signature again in the header. For
		// example, "a b" and "c" give "a%20b&c" and then "a%2520b%26c".
		String signature = percentEncode(consumerSecret) + "&" + percentEncode(accessSecret);
		return new StringBuilder()
				.append("OAuth ")
				.append("oauth_consumer_key=\"")
				.append(percentEncode(consumerToken)).append("\",")
				.append("oauth_signature=\"")
				.append(percentEncode(signature)).append("\",")
				.append("oauth_signature_method=\"")
				.append(ACCOUNT_SIGNATURE_METHOD).append("\",")
				.append("oauth_version=\"")
				.append(ACCOUNT_VERSION).append("\",")
				.append("oauth_token=\"")
				.append(percentEncode(accessToken)).append("\"")
				.toString();
	}

	/**
	 * Top level, public API for getting authorization header.
	 */
	public static String createHmacSha1AuthorizationHeader(URI uri, String requestMethod, String consumerToken, String consumerSecret) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
		// Each call draws a fresh nonce and timestamp. The overload below accepts fixed values,
		// which yields a reproducible header.
		return createHmacSha1AuthorizationHeader(uri, requestMethod, consumerToken, consumerSecret, generateNonce(), generateTimeStamp());
	}

	/**
	 * Gets the header using the given nonce and timestamp.
	 */
	public static String createHmacSha1AuthorizationHeader(URI uri, String requestMethod, String consumerToken, String consumerSecret, String nonce, String timestamp) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
		Map<String, String> paramsMap = getHmacSha1Parameters(consumerToken, nonce, timestamp);
		String hmacSha1SignatureString = createHmacSha1Signature(consumerSecret, createSignatureBase(uri, requestMethod, paramsMap));
		// The signature goes into the map only after it is computed, so it never becomes part of
		// its own base string.
		paramsMap.put("oauth_signature", hmacSha1SignatureString);

		List<String> keyValueList = new ArrayList<>(paramsMap.size());
		// The pairs come out in HashMap iteration order, which is unspecified. Only the signature
		// base is sorted.
		for (String key : paramsMap.keySet())
			keyValueList.add(key + "=\"" + percentEncode(paramsMap.get(key)) + "\"");
		return "OAuth " + KotlinUtils.INSTANCE.joinToString(",", keyValueList);
	}

	private static Map<String, String> getHmacSha1Parameters(String consumerKeyString, String nonceString, String timestampString) {
		// The map's order does not matter to the signature because normalizeRequestParameters
		// sorts the keys.
		Map<String,String> paramsMap = new HashMap<>();
		paramsMap.put("oauth_consumer_key", consumerKeyString);
		paramsMap.put("oauth_nonce", nonceString); // NONCE is random each request
		paramsMap.put("oauth_signature_method", "HMAC-SHA1");
		paramsMap.put("oauth_timestamp", timestampString); // The system time (seconds since 1970) at request
		paramsMap.put("oauth_version", "1.0");
		return paramsMap;
	}

	/**
	 * Internal helper for the signature for parameters and other, base construction.
	 */
	private static String createHmacSha1Signature(String consumerSecretKeyString, String signatureBaseString) throws NoSuchAlgorithmException, InvalidKeyException {

		// Since there isn't an access secret yet, you still append the & but leave the rest empty.
		final String keyString = percentEncode(consumerSecretKeyString) + "&";
		// The key is the encoded consumer secret plus '&'. For example, secret "a b" gives
		// "a%20b&".
		byte[] keyBytes = keyString.getBytes(StandardCharsets.UTF_8);
		SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");

		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(signingKey);

		KotlinUtils.INSTANCE.log("OAuthUtility", signatureBaseString);

		byte[] rawHmac = mac.doFinal(signatureBaseString.getBytes(StandardCharsets.UTF_8));

		// The 20-byte HMAC-SHA1 digest is returned in Base64.
		return KotlinUtils.INSTANCE.base64Encode(rawHmac);
	}

	/**
	 * Important helper for the signature for parameters and other, base construction.
	 * Broken down into multiple parts that all work together.
	 */
	private static String createSignatureBase(URI uri, String httpMethod, Map<String, String> parameters) throws UnsupportedEncodingException {

		// Get the different parts of the URI that we need for the signature.
		String scheme = uri.getScheme();
		String authority = uri.getAuthority();
		String path = uri.getPath();

		// Construct url without query for URI, everything up to the ? question mark.
		// The hostname is lower-cased.
		String baseUrl = scheme + "://" + authority.toLowerCase(Locale.US) + path;

		// Join parameters from URL with the parameters we're passing.
		// Path example: /oauth/get-request-token
		Map<String, String> signatureParameters = new LinkedHashMap<>();
		signatureParameters.putAll(parameters);
		// Query values are added last, so on a duplicate key LinkedHashMap.putAll overwrites the
		// OAuth value with the one from the URL.
		signatureParameters.putAll(getQueryParameters(uri.getRawQuery())); // Query example: scope=read

		String normalizedRequestParameters = normalizeRequestParameters(signatureParameters);

		// The URL and parameter string are encoded, so their inner '&' and '=' become %26 and %3D,
		// and the only raw '&' left are the two separators.
		return httpMethod.toUpperCase(Locale.US) + "&" +
				percentEncode(baseUrl) + "&" +
				percentEncode(normalizedRequestParameters);
	}

	/**
	 * Normalizes the given list of request parameters.
	 */
	private static String normalizeRequestParameters(Map<String, String> parameters) {
		// Get map of strings in order by key, then reduce to output string
		// Our map start with the url parameters and contains the oauth parameters/arguments.
		// When we have the same keys from the url and the ones we set, the ones from the url are used.

		List<String> parametersList = new ArrayList<>(parameters.keySet());
		// Keys are sorted in natural String order; a map holds no duplicate keys, so there is no
		// tie to break.
		Collections.sort(parametersList);

		List<String> outputList = new ArrayList<>(parametersList.size());
		for (String key: parametersList) {
			// Both the key and the value are encoded, and a null value becomes an empty string.
			outputList.add(percentEncode(key) + "=" + percentEncode(parameters.get(key)));
		}

		return KotlinUtils.INSTANCE.joinToString("&", outputList);
	}

	/**
	 * Generates a random nonce string.
	 */
	private static String generateNonce() {
		// The result is a signed decimal that may start with '-'. That character is unreserved, so
		// the nonce passes through percentEncode unchanged.
		return Long.toString(RANDOM.nextLong());
	}

	/**
	 * Generates the timestamp in seconds since 1970.
	 */
	private static String generateTimeStamp() {
		// Integer division truncates to whole seconds, so 1234567 ms gives "1234".
		return Long.toString(System.currentTimeMillis() / 1000L);
	}

	/**
	 * Does the percent encoding described in the specification.
	 */
	protected static String percentEncode(String value) {
		// A null value yields an empty string, so an absent token produces an empty field and not
		// the text "null".
		if (value == null)
			return "";

		byte[] input = value.getBytes(StandardCharsets.UTF_8);
		StringBuilder builder = new StringBuilder();
		// Java bytes are signed, so non-ASCII UTF-8 bytes are negative and never count as
		// unreserved. "%02X" prints a negative Byte as unsigned, so 'é' gives "%C3%A9" and a space
		// gives "%20".
		for (byte c : input)
			if (isUnreserved(c))
				builder.append((char)c);
			else
				builder.append("%" + String.format("%02X", c));
		return builder.toString();
	}

	/**
	 * Returns pairs of decoded query values.
	 * @throws UnsupportedEncodingException
	 */
	private static Map<String, String> getQueryParameters(String query) throws UnsupportedEncodingException {
		// A null query, or one shorter than two characters such as "a", yields an empty map.
		if (query == null || query.length() < 2)
			return Collections.emptyMap();

		Map<String, String> map = new LinkedHashMap<>();
		// Query example: scope=read
		String[] params = query.split("&");
		for (String param : params) {
			String[] pair = param.split("=");
			// Only a single '=' splitting into two parts is accepted. "a=" splits into one part
			// and "a=b=c" into three, and both are logged and skipped.
			if (pair.length == 2)
				map.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
			else
				KotlinUtils.INSTANCE.log("OAuthUtility", "Unmatched query pair not yet supported: " + query);
		}
		return map;
	}

	/**
	 * From original percent encoding, when this is true, don't encode the character.
	 * ALPHA / DIGIT / "-" / "." / "_" / "~"
	 * byte c is in UTF8 format, these should be ASCII per the spec.
	 */
	private static boolean isUnreserved(byte c) {
		// These ranges are the ASCII digits, upper-case letters and lower-case letters. Negative
		// bytes fall outside all of them.
		return (c >= 0x30 && c <= 0x39) ||
				(c >= 0x41 && c <= 0x5a) ||
				(c >= 0x61 && c <= 0x7a) ||
				(Arrays.binarySearch(UNENCODED_PUNCTUATION, c) >= 0);
	}

	private static final Random RANDOM = new Random(System.nanoTime());
	/**
	 * Arrays.binarySearch needs sorted input, and these four bytes are already in ascending order.
	 */
	private static final byte[] UNENCODED_PUNCTUATION = "-._~".getBytes(StandardCharsets.UTF_8);

	/**
	 * Used only by the two PLAINTEXT header builders; the HMAC path puts its own "HMAC-SHA1" into
	 * the parameter map.
	 */
	private static final String ACCOUNT_SIGNATURE_METHOD = "PLAINTEXT";
	private static final String ACCOUNT_VERSION = "1.0";
}
