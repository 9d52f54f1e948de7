/*
 * Service creator whose create method passes the Android context to a managed handler and returns
 * the managed result as a plain Object. The handler is registered with the Mono runtime when the
 * class loads.
 */
package weltanex;

public class NotesToolSyncServiceCreator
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
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.NotesTool.NotesToolSyncServiceCreator, Lansavio.ReaderApp.Android", NotesToolSyncServiceCreator.class, __md_methods);
	}


	public NotesToolSyncServiceCreator ()
	{
		super ();
		// Exact-class check: subclasses skip this activation call.
		if (getClass () == NotesToolSyncServiceCreator.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.NotesTool.NotesToolSyncServiceCreator, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	public java.lang.Object create (android.content.Context p0)
	{
		return n_create (p0);
	}

	private native java.lang.Object n_create (android.content.Context p0);

	/**
	 * Keeps each object from monodroidAddReference reachable through this instance until
	 * monodroidClearReferences runs. The list is created lazily on the first add.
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
