/*
 * Java service creator whose create method hands the Android context to managed code and returns
 * the object built there. The static block registers that native method with the Mono runtime when
 * the class loads.
 */
package renratia;

public class DotNetSyncManagerWrapperCreator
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
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.Sync.DotNetSyncManagerWrapperCreator, Lansavio.ReaderApp.Android", DotNetSyncManagerWrapperCreator.class, __md_methods);
	}


	public DotNetSyncManagerWrapperCreator ()
	{
		super ();
		// Only an instance of exactly this class activates the managed peer here; a subclass fails
		// this check and is not activated by this constructor.
		if (getClass () == DotNetSyncManagerWrapperCreator.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.Sync.DotNetSyncManagerWrapperCreator, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	public java.lang.Object create (android.content.Context p0)
	{
		return n_create (p0);
	}

	private native java.lang.Object n_create (android.content.Context p0);

	/**
	 * Holds objects added by monodroidAddReference so they stay reachable while this instance is;
	 * monodroidClearReferences empties it.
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
