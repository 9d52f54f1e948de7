/*
 * Puts managed code behind a Java sync manager. Each overridden method passes its arguments
 * unchanged to a native method and returns the native result. Sync requests, the sync state and
 * the client states are therefore all answered by the managed peer that the constructor activates.
 */
package renratia;

public class DotNetSyncManagerWrapper
	extends com.solvolio.sync.client.SyncManagerBase
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Entries are name, JNI signature and handler, one per line, and each signature must match
		// its native declaration below.
		__md_methods = 
			"n_syncNow:()V:GetSyncNowHandler\n" +
			"n_syncNowSynchronous:(Ljava/util/List;)Z:GetSyncNowSynchronous_Ljava_util_List_Handler\n" +
			"n_getState:()Lcom/solvolio/sync/client/SyncManagerState;:GetGetStateHandler\n" +
			"n_getSyncClientStates:()Ljava/util/List;:GetGetSyncClientStatesHandler\n" +
			"";
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.Sync.DotNetSyncManagerWrapper, Lansavio.ReaderApp.Android", DotNetSyncManagerWrapper.class, __md_methods);
	}


	public DotNetSyncManagerWrapper ()
	{
		super ();
		if (getClass () == DotNetSyncManagerWrapper.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.Sync.DotNetSyncManagerWrapper, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	public void syncNow ()
	{
		n_syncNow ();
	}

	private native void n_syncNow ();


	public boolean syncNowSynchronous (java.util.List p0)
	{
		return n_syncNowSynchronous (p0);
	}

	private native boolean n_syncNowSynchronous (java.util.List p0);


	public com.solvolio.sync.client.SyncManagerState getState ()
	{
		return n_getState ();
	}

	private native com.solvolio.sync.client.SyncManagerState n_getState ();


	public java.util.List getSyncClientStates ()
	{
		return n_getSyncClientStates ();
	}

	private native java.util.List n_getSyncClientStates ();

	/**
	 * Created on the first add. Each added object stays strongly reachable from this instance
	 * until monodroidClearReferences empties the list, which does nothing while the list is still
	 * null.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
