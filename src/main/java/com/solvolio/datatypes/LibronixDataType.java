/*
 * Wraps a native data type handle, created from the data type name at construction and released by
 * close or finalization, and answers property queries and reference parsing by passing that handle
 * to native methods. Reference strings go only through createRangeOrReferenceCore; the other two
 * load paths throw, so single references and ranges both come back from one native parse.
 * createLibronixReference wraps a native reference pointer as either a range or a single
 * reference, and both wrapper kinds free their pointer through freeNativeLibronixReference. A
 * lazily built, shared asset cache supplies extracted files to getLocalXmlPath.
 */
package com.solvolio.datatypes;

import android.content.Context;

import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.AssetZipContentExtractor;
import com.solvolio.utility.android.DirectoryUtility;

import java.io.Closeable;
import java.io.File;
import java.util.Locale;

@UsedByNative
public class LibronixDataType extends JavaDataType implements Closeable {
	/**
	 * Selectors for getNativeProperty; each boolean query sends one of these values together with
	 * the native handle.
	 */
	private static final int PROPERTY_TYPE_GENERIC = 0;
	private static final int PROPERTY_TYPE_HIDDEN = 1;
	private static final int PROPERTY_TYPE_VERSIFIED = 2;
	private static final int PROPERTY_TYPE_PARSEABLE = 3;
	
	private static final String TAG = "LibronixDataType";
	
	protected LibronixDataType(String dataTypeName) {
	  	this(dataTypeName, dataTypeName);
	}
	
	protected LibronixDataType(String dataTypeName, String dataTypeUriCode) {
	  	super(dataTypeName, dataTypeUriCode);
	  	// Every property query and reference parse, and LibronixDataTypeFormatInfo through
	  	// getNativeDataTypeInstance, reads this handle later.
	  	m_nativeDatatType = nativeCreate(dataTypeName);
	}

	@Override
	public void close() {
		// Zeroing after the free makes a second close, or the finalizer after an explicit close,
		// do nothing instead of freeing the handle twice.
		if (m_nativeDatatType != 0) {
		    nativeFree(m_nativeDatatType);
		    m_nativeDatatType = 0;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			close();
		} finally {
			super.finalize();
		}
	}
	
	@Override
	public boolean isGeneric() {
		return getNativeProperty(m_nativeDatatType, PROPERTY_TYPE_GENERIC);
	}
	
	@Override
	public boolean isHidden() {
		return getNativeProperty(m_nativeDatatType, PROPERTY_TYPE_HIDDEN);
	}
	
	@Override
	public boolean isVersified() {
		return getNativeProperty(m_nativeDatatType, PROPERTY_TYPE_VERSIFIED);
	}
	
	@Override
	public boolean canParse() {
		return getNativeProperty(m_nativeDatatType, PROPERTY_TYPE_PARSEABLE);
	}
	
	@Override
	protected JavaDataTypeFormatInfo createFormatInfoCore(Locale locale)
	{
		return new LibronixDataTypeFormatInfo(this, locale);
	}

	@Override
	protected JavaDataTypeReference loadReferenceCore(String referenceString) {
		throw new IllegalArgumentException("LibronixDataType should be loaded from call to createRangeOrReferenceCore");
	}
	
	@Override
	protected JavaDataTypeReference createRangeOrReferenceCore(String referenceString)
	{
		JavaDataTypeReference ret = nativeCreateRangeOrReference(m_nativeDatatType, referenceString);
		
		// A null from native parsing becomes an exception, so callers never receive null from this
		// method.
		if (ret == null)
			throw new IllegalArgumentException("Failed to parse reference");
	
		return ret;
	}

	@Override
	protected JavaDataTypeReference createRangeCore(
			JavaDataTypeReference startReference,
			JavaDataTypeReference endReference)
	{
		throw new IllegalArgumentException("LibronixDataType should be loaded from call to createRangeOrReferenceCore");
	}
	
	JavaDataTypeReference createLibronixReference(boolean isRange, long nativePointer)
	{
		// A 0 pointer is rejected before wrapping, because both wrapper classes treat 0 as their
		// closed state.
		if (nativePointer == 0)
			throw new IllegalArgumentException("nativePointer must be initialized");
		
		if(isRange)
		{
			return new LibronixReferenceRange(this, nativePointer);
		}
		else
		{
			return new LibronixReference(this, nativePointer);
		}
	}
	
	long getNativeDataTypeInstance()
	{
		return m_nativeDatatType;
	}
	
	// Called from native code to locate extracted data type info files
	private static String getLocalXmlPath(String packagePath)
	{
		// Returns null when the cache has no local file for the entry, otherwise the absolute path
		// of that file.
		File packageZipFile = getAssetCache().getLocalZipEntry(packagePath);
	
		String filePath = null;
		if(packageZipFile != null)
		{
			filePath = packageZipFile.getAbsolutePath();
		}
			
		return filePath;
	}
	
	/**
	 * Synchronized so that concurrent first calls build only one extractor; it reads
	 * DataTypeInfo.zip from the app assets into install/DataType under the external data
	 * directory.
	 */
	private static synchronized AssetZipContentExtractor getAssetCache()
	{
		if ( s_assetCache == null )
		{
			Context applicationContext = ApplicationUtility.getApplicationContext();
			s_assetCache = new AssetZipContentExtractor(applicationContext.getAssets(),
					"DataTypeInfo.zip",
					new File(DirectoryUtility.getExternalDataDirectory(), "install/DataType"));
		}
		
		return s_assetCache;
	}
	
	native static void freeNativeLibronixReference(long nativeReference);
	
	private native boolean getNativeProperty(long nativeDatatType, int propertyType);
	private static native boolean nativeClassInit();
	private native void nativeFree(long nativeDatatType);
	private native long nativeCreate(String dataTypeName);
	private native JavaDataTypeReference nativeCreateRangeOrReference(long nativeDatatType, String referenceString);
	
	private long m_nativeDatatType;
	
	private static AssetZipContentExtractor s_assetCache;
	
	static {
		// Native class setup runs once when the class loads; a false result aborts class
		// initialization with a RuntimeException.
		boolean result = nativeClassInit();
		if (result == false) {
			throw new RuntimeException("native init failed");
		}
	}
}
