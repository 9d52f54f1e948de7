/*
 * Exposes a managed .NET type to Java as a service creator. The static block registers the class
 * and its native method table with the Mono runtime, the constructor binds each instance to a
 * managed peer, and create forwards to native n_create. refList holds strong references so added
 * objects stay uncollected until monodroidClearReferences empties it.
 */
package jalretra;

public class NotesApiCreator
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
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.Notesapi.NotesApiCreator, Lansavio.ReaderApp.Android", NotesApiCreator.class, __md_methods);
	}


	public NotesApiCreator ()
	{
		super ();
		// Activates only for this exact class, so a subclass can activate its own managed type
		// instead.
		if (getClass () == NotesApiCreator.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.Notesapi.NotesApiCreator, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	public java.lang.Object create (android.content.Context p0)
	{
		return n_create (p0);
	}

	private native java.lang.Object n_create (android.content.Context p0);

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
