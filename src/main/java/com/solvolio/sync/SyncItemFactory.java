package com.solvolio.sync;

import android.util.Log;

import com.solvolio.utility.JsonUtility;

/**
 * The Factory to get the SyncItem Object from canonical class name.
 */
public class SyncItemFactory {
	private final static String TAG = "SyncItemFactory";

	/**
	 * Returns the SyncItem or null for the provided Json and class name.
	 * @param jsonObject The Json of the SyncItem object.
	 * @param canonicalClassName The canonical classname of the SyncItem object.
	 * @return The SyncItem object or null.
	 */
	public static SyncItem createSyncItem(String jsonObject, String canonicalClassName) {
		SyncItem syncItem = null;
		try {
			Class<SyncItem> superCls = SyncItem.class;
			// Any class name is loaded, but JSON is parsed only for SyncItem subclasses; other
			// classes yield null.
			Class<?> cls = Class.forName(canonicalClassName);
			if (superCls.isAssignableFrom(cls)) {
				syncItem = (SyncItem) JsonUtility.fromJson(jsonObject, cls);
			}
		} catch (ClassNotFoundException e) {
			Log.e(TAG, String.format("Could not find className %s", canonicalClassName));
		}
		if (syncItem == null) {
			Log.e(TAG, String.format("Could not deserialize SyncItem for canonicalClassName %s", canonicalClassName));
		}
		return syncItem;
	}
}
