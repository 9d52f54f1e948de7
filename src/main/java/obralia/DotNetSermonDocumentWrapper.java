/*
 * Binds a Java class to a managed sermon-document wrapper that extends DotNetDocumentWrapper. It
 * registers an empty method table because it declares no native methods of its own.
 */
package obralia;

public class DotNetSermonDocumentWrapper
	extends obralia.DotNetDocumentWrapper
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.Documents.DotNetSermonDocumentWrapper, Lansavio.ReaderApp.Android", DotNetSermonDocumentWrapper.class, __md_methods);
	}


	public DotNetSermonDocumentWrapper ()
	{
		super ();
		// Only the exact class triggers activation, which leaves subclasses free to activate their
		// own managed peer.
		if (getClass () == DotNetSermonDocumentWrapper.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.Documents.DotNetSermonDocumentWrapper, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}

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
