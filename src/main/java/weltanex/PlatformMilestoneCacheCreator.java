/*
 * Java service creator backed by managed code. The static block registers the native create with
 * the Mono runtime, and the constructor activates the managed peer. create then returns whatever
 * object the managed side builds from the given context.
 */
package weltanex;

public class PlatformMilestoneCacheCreator
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvolio.commonlogos.LogosServices.ServiceCreator
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_create:(Landroid/content/Context;)Ljava/lang/Object;:GetCreate_Landroid_content_Context_Handler:Com.Logos.Commonlogos.LogosServices/IServiceCreatorInvoker, Bindings.SharedResourceDisplay\n" +
			"";
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.NotesTool.PlatformMilestoneCacheCreator, Lansavio.ReaderApp.Android", PlatformMilestoneCacheCreator.class, __md_methods);
	}


	public PlatformMilestoneCacheCreator ()
	{
		super ();
		// Only exact instances pass this check, so a Java subclass does not trigger activation
		// from this constructor.
		if (getClass () == PlatformMilestoneCacheCreator.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.NotesTool.PlatformMilestoneCacheCreator, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	public java.lang.Object create (android.content.Context p0)
	{
		return n_create (p0);
	}

	private native java.lang.Object n_create (android.content.Context p0);

	/**
	 * Keeps objects added through monodroidAddReference strongly reachable. Clearing empties the
	 * list but keeps it allocated.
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
