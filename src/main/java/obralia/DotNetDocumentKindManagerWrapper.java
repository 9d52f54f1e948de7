/*
 * Lets Java code use a managed .NET object as a DocumentKindManager. The only operation,
 * createDocument, goes through a registered native method to a managed handler. The reference list
 * keeps Java objects alive for the managed peer until cleared.
 */
package obralia;

public class DotNetDocumentKindManagerWrapper
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvolio.commonlogos.documents.DocumentKindManager
{
/** @hide */
	public static final String __md_methods;
	static {
		// One entry: n_createDocument takes an IDocumentInfo and returns a Document. Its handler
		// name encodes that parameter type.
		__md_methods = 
			"n_createDocument:(Lcom/solvolio/commonlogos/documents/IDocumentInfo;)Lcom/solvolio/commonlogos/documents/Document;:GetCreateDocument_Lcom_solvolio_commonlogos_documents_IDocumentInfo_Handler:Com.Logos.Commonlogos.Documents.IDocumentKindManagerInvoker, Bindings.SharedResourceDisplay\n" +
			"";
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.Documents.DotNetDocumentKindManagerWrapper, Lansavio.ReaderApp.Android", DotNetDocumentKindManagerWrapper.class, __md_methods);
	}


	public DotNetDocumentKindManagerWrapper ()
	{
		super ();
		// Activates the managed peer only for exact instances of this class, with no constructor
		// arguments.
		if (getClass () == DotNetDocumentKindManagerWrapper.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.Documents.DotNetDocumentKindManagerWrapper, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}

	/**
	 * The IDocumentInfo argument goes to the managed handler unchanged, null included, and its
	 * result comes straight back.
	 */
	public com.solvolio.commonlogos.documents.Document createDocument (com.solvolio.commonlogos.documents.IDocumentInfo p0)
	{
		return n_createDocument (p0);
	}

	private native com.solvolio.commonlogos.documents.Document n_createDocument (com.solvolio.commonlogos.documents.IDocumentInfo p0);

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
