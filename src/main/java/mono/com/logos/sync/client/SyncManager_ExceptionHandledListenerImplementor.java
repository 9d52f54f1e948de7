/*
 * Relays exceptions reported by the Java SyncManager to a managed listener: the class registers
 * n_exceptionHandled with the Mono runtime when first loaded, the constructor builds the managed
 * peer, and exceptionHandled hands the Exception object across unchanged.
 */
package mono.com.logos.sync.client;

public class SyncManager_ExceptionHandledListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvolio.sync.client.SyncManager.ExceptionHandledListener
{
	public static final String __md_methods;
	static {
		// The signature "(Ljava/lang/Exception;)V" has to match n_exceptionHandled below, and the
		// trailing type name tells the runtime which invoker supplies the handler.
		__md_methods = 
			"n_exceptionHandled:(Ljava/lang/Exception;)V:GetExceptionHandled_Ljava_lang_Exception_Handler:Com.Logos.Sync.Client.SyncManager/IExceptionHandledListenerInvoker, Bindings.CommonLogos\n" +
			"";
		mono.android.Runtime.register ("Com.Logos.Sync.Client.SyncManager+IExceptionHandledListenerImplementor, Bindings.CommonLogos", SyncManager_ExceptionHandledListenerImplementor.class, __md_methods);
	}


	public SyncManager_ExceptionHandledListenerImplementor () { 
		super ();
		if (getClass () == SyncManager_ExceptionHandledListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Logos.Sync.Client.SyncManager+IExceptionHandledListenerImplementor, Bindings.CommonLogos", "", this, new java.lang.Object[] {  });
	}


	public void exceptionHandled (java.lang.Exception ex) 
	{
		n_exceptionHandled (ex);
	}

	private native void n_exceptionHandled (java.lang.Exception ex);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clearing leaves refList allocated, so later adds reuse it.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
