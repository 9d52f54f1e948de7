/*
 * Gives Java a LogosServices.ServiceCreator whose create(Context) is answered by a managed object.
 * The static initializer registers n_create, the constructor activates the managed peer, and
 * create forwards the Context to n_create and returns its Object unchanged. refList keeps added
 * objects reachable until cleared.
 */
package obralia;


public class DotNetDocumentManagerWrapperCreator
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvolio.commonlogos.LogosServices.ServiceCreator
{
/** @hide */
	public static final String __md_methods;
	static {
		// Unlike the manager's table, this entry carries a fourth colon-separated field naming a
		// managed type and assembly after the name, descriptor and handler.
		__md_methods = 
			"n_create:(Landroid/content/Context;)Ljava/lang/Object;:GetCreate_Landroid_content_Context_Handler:Com.Logos.Commonlogos.LogosServices/IServiceCreatorInvoker, Bindings.SharedResourceDisplay\n" +
			"";
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.Documents.DotNetDocumentManagerWrapperCreator, Lansavio.ReaderApp.Android", DotNetDocumentManagerWrapperCreator.class, __md_methods);
	}


	public DotNetDocumentManagerWrapperCreator ()
	{
		super ();
		if (getClass () == DotNetDocumentManagerWrapperCreator.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.Documents.DotNetDocumentManagerWrapperCreator, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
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
