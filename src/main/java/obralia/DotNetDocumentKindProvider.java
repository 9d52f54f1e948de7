/*
 * Lets Java code ask managed code for three document kinds, namely clippings, passage lists and
 * sermons. Each getter forwards to a native method that the Mono runtime links to a managed
 * handler using the table registered in the static block. Unlike the other wrappers in this
 * package, this table names its invoker in the Bindings.CommonLogos assembly. The reference list
 * holds Java objects for the managed peer until it clears them.
 */
package obralia;

public class DotNetDocumentKindProvider
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvolio.commonlogos.documents.IDotNetDocumentKindProvider
{
/** @hide */
	public static final String __md_methods;
	static {
		// Three entries, one for each kind getter, all with the same no-argument signature that
		// returns a DocumentKind.
		__md_methods = 
			"n_getClippingsDocumentKind:()Lcom/solvolio/commonlogos/documents/DocumentKind;:GetGetClippingsDocumentKindHandler:Com.Logos.Commonlogos.Documents.IDotNetDocumentKindProviderInvoker, Bindings.CommonLogos\n" +
			"n_getPassageListDocumentKind:()Lcom/solvolio/commonlogos/documents/DocumentKind;:GetGetPassageListDocumentKindHandler:Com.Logos.Commonlogos.Documents.IDotNetDocumentKindProviderInvoker, Bindings.CommonLogos\n" +
			"n_getSermonDocumentKind:()Lcom/solvolio/commonlogos/documents/DocumentKind;:GetGetSermonDocumentKindHandler:Com.Logos.Commonlogos.Documents.IDotNetDocumentKindProviderInvoker, Bindings.CommonLogos\n" +
			"";
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.Documents.DotNetDocumentKindProvider, Lansavio.ReaderApp.Android", DotNetDocumentKindProvider.class, __md_methods);
	}


	public DotNetDocumentKindProvider ()
	{
		super ();
		// Activation happens only for exact instances, so a subclass does not trigger it through
		// this constructor.
		if (getClass () == DotNetDocumentKindProvider.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.Documents.DotNetDocumentKindProvider, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}

	/**
	 * Neither this getter nor the two after it caches its result. Each call reaches the managed
	 * side again and may return a different object or null.
	 */
	public com.solvolio.commonlogos.documents.DocumentKind getClippingsDocumentKind ()
	{
		return n_getClippingsDocumentKind ();
	}

	private native com.solvolio.commonlogos.documents.DocumentKind n_getClippingsDocumentKind ();


	public com.solvolio.commonlogos.documents.DocumentKind getPassageListDocumentKind ()
	{
		return n_getPassageListDocumentKind ();
	}

	private native com.solvolio.commonlogos.documents.DocumentKind n_getPassageListDocumentKind ();


	public com.solvolio.commonlogos.documents.DocumentKind getSermonDocumentKind ()
	{
		return n_getSermonDocumentKind ();
	}

	private native com.solvolio.commonlogos.documents.DocumentKind n_getSermonDocumentKind ();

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
