/*
 * Passes sync-manager state changes from Java to managed code: the static block registers
 * n_stateChanged with the Mono runtime under the managed implementor type, and each stateChanged
 * call forwards the new SyncManagerState through it.
 */
package mono.com.logos.sync.client;

public class StateChangedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvolio.sync.client.StateChangedListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_stateChanged:(Lcom/solvolio/sync/client/SyncManagerState;)V:GetStateChanged_Lcom_solvolio_sync_client_SyncManagerState_Handler:Com.Logos.Sync.Client.IStateChangedListenerInvoker, Bindings.CommonLogos\n" +
			"";
		mono.android.Runtime.register ("Com.Logos.Sync.Client.IStateChangedListenerImplementor, Bindings.CommonLogos", StateChangedListenerImplementor.class, __md_methods);
	}


	public StateChangedListenerImplementor () { 
		super ();
		// Activation runs only when this exact class is constructed; the empty signature and empty
		// argument array ask for the managed type's parameterless constructor.
		if (getClass () == StateChangedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Logos.Sync.Client.IStateChangedListenerImplementor, Bindings.CommonLogos", "", this, new java.lang.Object[] {  });
	}


	public void stateChanged (com.solvolio.sync.client.SyncManagerState state) 
	{
		n_stateChanged (state);
	}

	private native void n_stateChanged (com.solvolio.sync.client.SyncManagerState state);

	/**
	 * Null until the first monodroidAddReference call.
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
