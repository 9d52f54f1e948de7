/*
 * Bridges the Java sync-request listener callback to a managed implementation: the static block
 * registers the class and its one native method with the Mono runtime, the constructor creates the
 * matching managed peer, and syncRequested passes its argument across to it.
 */
package mono.com.logos.sync;

public class SyncRequestedListenerManager_SyncRequestedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvolio.sync.SyncRequestedListenerManager.SyncRequestedListener
{
	public static final String __md_methods;
	static {
		// Each entry holds the native name, JNI signature, managed handler and invoker type, and
		// the signature must match n_syncRequested.
		__md_methods = 
			"n_syncRequested:(Ljava/lang/Object;)V:GetSyncRequested_Ljava_lang_Object_Handler:Com.Logos.Sync.SyncRequestedListenerManager/ISyncRequestedListenerInvoker, Bindings.CommonLogos\n" +
			"";
		mono.android.Runtime.register ("Com.Logos.Sync.SyncRequestedListenerManager+ISyncRequestedListenerImplementor, Bindings.CommonLogos", SyncRequestedListenerManager_SyncRequestedListenerImplementor.class, __md_methods);
	}


	public SyncRequestedListenerManager_SyncRequestedListenerImplementor () { 
		super ();
		// The class check means only direct instances activate here, so a subclass can activate
		// its own managed type instead.
		if (getClass () == SyncRequestedListenerManager_SyncRequestedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Logos.Sync.SyncRequestedListenerManager+ISyncRequestedListenerImplementor, Bindings.CommonLogos", "", this, new java.lang.Object[] {  });
	}


	public void syncRequested (java.lang.Object syncRequest) 
	{
		n_syncRequested (syncRequest);
	}

	private native void n_syncRequested (java.lang.Object syncRequest);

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
