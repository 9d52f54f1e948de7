/*
 * Detects references in text for native callers: detectReferences scans the string with
 * ReferenceDetectorUtility and copies the resulting list into an array. The constructor only
 * stores a native handle, which detection does not use.
 */
package com.solvolio.digitallibrary;

import com.solvolio.utility.UsedByNative;

import java.util.List;

@UsedByNative
public final class AndroidSinaiEditorReferenceDetector 
{
	private long m_nativePointer;
	
	private native long nativeInit();
	
	public AndroidSinaiEditorReferenceDetector()
	{
		m_nativePointer = nativeInit();
	}
	
	public AndroidDetectedReference[] detectReferences(String strToParse, boolean endingReferenceOnly)
	{
		List<AndroidDetectedReference> refs = ReferenceDetectorUtility.scanForReferences(strToParse, endingReferenceOnly);
		return refs.toArray(new AndroidDetectedReference[refs.size()]);	
	}
}
