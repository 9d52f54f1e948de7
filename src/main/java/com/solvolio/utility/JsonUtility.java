package com.solvolio.utility;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.module.kotlin.KotlinModule;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Map;

/**
 * Kept at runtime so the shrinker keeps this class, which is used reflectively.
 */
@KeepForProguard
public final class JsonUtility
{
	public static <T> T fromJson(File file, TypeReference<T> typeReference)
	{
		T obj = null;
		try
		{
			// Read errors are logged and give null, so callers cannot tell a failed read from a
			// JSON null.
			obj = s_mapper.readerFor(typeReference).readValue(file);
		}
		catch (IOException ex)
		{
			Log.w(TAG, ex);
		}
		return obj;
	}

	public static <T> T fromJson(String json, TypeReference<T> typeReference)
	{
		// A null string gives null without logging.
		if (json == null)
		{
			return null;
		}
		T obj = null;
		try
		{
			obj = s_mapper.readerFor(typeReference).readValue(json);
		}
		catch (IOException ex)
		{
			Log.w(TAG, ex);
		}
		return obj;
	}

	public static <T> T fromJson(Reader json, TypeReference<T> typeReference)
	{
		T obj = null;
		try
		{
			obj = s_mapper.readerFor(typeReference).readValue(json);
		}
		catch (IOException ex)
		{
			Log.w(TAG, ex);
		}
		return obj;
	}

	public static <T> T fromJson(String json, Class<T> clazz)
	{
		if (json == null)
		{
			return null;
		}
		T obj = null;
		try
		{
			obj = s_mapper.readerFor(clazz).readValue(json);
		}
		catch (IOException ex)
		{
			Log.w(TAG, ex);
		}
		return obj;
	}

	public static <T> T fromJson(Reader json, Class<T> clazz)
	{
		T obj = null;
		try
		{
			obj = s_mapper.readerFor(clazz).readValue(json);
		}
		catch (IOException ex)
		{
			Log.w(TAG, ex);
		}
		return obj;
	}

	/**
	 * Converts an object to a JSON string. This is not the same as serializing arbitrary objects. The conversion is
	 * determined by Jackson and is essentially opaque.
	 */
	public static String toJson(Object obj)
	{
		return toJson(obj, s_mapper);
	}

	public static String toPrettyJson(Object obj)
	{
		// A new mapper is built on each call so the shared one keeps compact output.
		ObjectMapper mapper = createObjectMapper();
		mapper.enable(SerializationFeature.INDENT_OUTPUT);
		return toJson(obj, mapper);
	}

	/**
	 * Converts an object to another type using Jackson.
	 */
	public static <T> T convertValue(Object fromValue, Class<T> toValueType)
	{
		return s_mapper.convertValue(fromValue, toValueType);
	}

	// This function (and all the String.GetPersistentHashCode calls below) operate on (if you squint) "hashable JSON"
	private static final int ARRAY_TYPE_HASH_TOKEN = 2;
	/**
	 * These tokens are mixed into stored hashes; changing any value changes every persistent hash.
	 */
	private static final int OBJECT_TYPE_HASH_TOKEN = 1;
	private static final int NULL_TYPE_HASH_TOKEN = 10;
	private static final int STRING_TYPE_HASH_TOKEN = 8;
	private static final int BOOLEAN_TYPE_HASH_TOKEN = 9;

	/**
	 * This value is persistent across processes and platforms. DO NOT collect hash codes of boxed values.
	 * (Note that there's no reliable guarantee for Hashtable, etc. that iterate in nondeterministic order.)
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static int getPersistentHashCode(Object obj)
	{
		if (obj instanceof List)
		{
			List list = (List) obj;
			// The array marker goes first so an array does not hash the same as its items hashed
			// alone. Element order matters.
			int[] hashes = new int[1 + list.size()];
			hashes[0] = ARRAY_TYPE_HASH_TOKEN;
			for (int index = 0; index < list.size(); ++index)
			{
				hashes[index + 1] = getPersistentHashCode(list.get(index));
			}
			return HashCodeUtility.combineHashCodes(hashes);
		}
		else if (obj instanceof Map)
		{
			Map<String, Object> map = (Map<String, Object>) obj;
			// XOR of the entry hashes makes the result independent of map iteration order; keys
			// are assumed to be strings.
			int xorHash = 0;
			for (Map.Entry<String, Object> entry : map.entrySet())
			{
				xorHash ^= HashCodeUtility.combineHashCodes(
						HashCodeUtility.getPersistentHashCode(entry.getKey()),
						getPersistentHashCode(entry.getValue()));
			}
			return HashCodeUtility.combineHashCodes(OBJECT_TYPE_HASH_TOKEN, xorHash);
		}
		else if (null == obj)
		{
			return NULL_TYPE_HASH_TOKEN;
		}
		else if (obj instanceof String)
		{
			return HashCodeUtility.combineHashCodes(
					STRING_TYPE_HASH_TOKEN,
					HashCodeUtility.getPersistentHashCode((String) obj));
		}
		else if (obj instanceof Boolean)
		{
			return HashCodeUtility.combineHashCodes(
					BOOLEAN_TYPE_HASH_TOKEN,
					HashCodeUtility.getPersistentHashCode((boolean) obj));
		}
		else if (obj instanceof Number)
		{
			// Use the string representation, those are normalized (due to the parser). Do NOT collect hash codes of
			// boxed values.
			return HashCodeUtility.getPersistentHashCode(obj.toString());
		}
		else
		{
			Log.e(TAG, "Requested getPersistentHashCode for non-token object: " + obj);
			return HashCodeUtility.getPersistentHashCode(obj.toString());
		}
	}

	private static String toJson(Object obj, ObjectMapper mapper)
	{
		String json;
		try
		{
			json = mapper.writer().writeValueAsString(obj);
		}
		catch (IOException ex)
		{
			json = null;
			Log.w(TAG, ex);
		}
		return json;
	}

	private static ObjectMapper createObjectMapper()
	{
		// Kotlin support is registered, and unknown properties are ignored when reading.
		ObjectMapper mapper = new ObjectMapper().registerModule(new KotlinModule.Builder().build());
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return mapper;
	}

	private static final ObjectMapper s_mapper = createObjectMapper();
	private static final String TAG = JsonUtility.class.getName();
}
