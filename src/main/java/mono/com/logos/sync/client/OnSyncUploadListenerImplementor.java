/*
 * Forwards upload requests from the Java sync client to managed code: class initialization
 * registers n_syncUploadRequested with the Mono runtime, construction creates the managed peer,
 * and syncUploadRequested passes the client and Long straight through.
 */
package mono.com.logos.sync.client;

public class OnSyncUploadListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvolio.sync.client.OnSyncUploadListener
{
	public static final String __md_methods;
	static {
		// Signature "(Lcom/solvolio/sync/client/SyncClient;Ljava/lang/Long;)V" must match
		// n_syncUploadRequested; changing its parameters means changing this entry too.
		__md_methods = 
			"n_syncUploadRequested:(Lcom/solvolio/sync/client/SyncClient;Ljava/lang/Long;)V:GetSyncUploadRequested_Lcom_solvolio_sync_client_SyncClient_Ljava_lang_Long_Handler:Com.Logos.Sync.Client.IOnSyncUploadListenerInvoker, Bindings.CommonLogos\n" +
			"";
		// Registration runs once, at class initialization, so the native method is bound before
		// any instance can call it.
		mono.android.Runtime.register ("Com.Logos.Sync.Client.IOnSyncUploadListenerImplementor, Bindings.CommonLogos", OnSyncUploadListenerImplementor.class, __md_methods);
	}


	public OnSyncUploadListenerImplementor () { 
		super ();
		if (getClass () == OnSyncUploadListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Logos.Sync.Client.IOnSyncUploadListenerImplementor, Bindings.CommonLogos", "", this, new java.lang.Object[] {  });
	}


	public void syncUploadRequested (com.solvolio.sync.client.SyncClient p0, java.lang.Long p1) 
	{
		n_syncUploadRequested (p0, p1);
	}

	private native void n_syncUploadRequested (com.solvolio.sync.client.SyncClient p0, java.lang.Long p1);

	private java.util.ArrayList refList;
	/**
	 * Keeps strong references in refList so the added objects stay reachable from this object
	 * until monodroidClearReferences empties the list; the list is created on the first add.
	 */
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
