/*
 * Presents a managed document to Java as a passage-list document. Registration in the static block
 * links each private native method to its managed handler, and the constructor attaches the
 * managed peer. Each public method is a one-line pass-through to its native counterpart, so
 * results, nulls and exceptions come from the managed side. The refList methods keep added objects
 * reachable until cleared.
 */
package obralia;

public class DotNetPassageListDocumentWrapper
	extends obralia.DotNetDocumentWrapper
	implements
		mono.android.IGCUserPeer,
		com.solvolio.commonlogos.documents.PassageListDocument,
		com.solvolio.commonlogos.documents.Document
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry holds the method name, JNI signature, handler getter and invoker type, split
		// by colons and ended by a newline. Entries come from both the passage-list and the
		// general document interfaces because the class implements both.
		__md_methods = 
			"n_getItems:()Ljava/util/List;:GetGetItemsHandler:Com.Logos.Commonlogos.Documents.IPassageListDocumentInvoker, Bindings.SharedResourceDisplay\n" +
			"n_itemCount:()I:GetItemCountHandler:Com.Logos.Commonlogos.Documents.IPassageListDocumentInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getDocumentInfo:()Lcom/solvolio/commonlogos/documents/IDocumentInfo;:GetGetDocumentInfoHandler:Com.Logos.Commonlogos.Documents.IDocumentInvoker, Bindings.SharedResourceDisplay\n" +
			"n_isModified:()Z:GetIsModifiedHandler:Com.Logos.Commonlogos.Documents.IDocumentInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getReferences:()Ljava/util/List;:GetGetReferencesHandler:Com.Logos.Commonlogos.Documents.IDocumentInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getTitle:()Ljava/lang/String;:GetGetTitleHandler:Com.Logos.Commonlogos.Documents.IDocumentInvoker, Bindings.SharedResourceDisplay\n" +
			"n_setTitle:(Ljava/lang/String;)V:GetSetTitle_Ljava_lang_String_Handler:Com.Logos.Commonlogos.Documents.IDocumentInvoker, Bindings.SharedResourceDisplay\n" +
			"n_saveDocument:()V:GetSaveDocumentHandler:Com.Logos.Commonlogos.Documents.IDocumentInvoker, Bindings.SharedResourceDisplay\n" +
			"";
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.Documents.DotNetPassageListDocumentWrapper, Lansavio.ReaderApp.Android", DotNetPassageListDocumentWrapper.class, __md_methods);
	}


	public DotNetPassageListDocumentWrapper ()
	{
		super ();
		// Skipped for subclasses so that they can activate their own managed type instead of this
		// one.
		if (getClass () == DotNetPassageListDocumentWrapper.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.Documents.DotNetPassageListDocumentWrapper, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	public java.util.List getItems ()
	{
		return n_getItems ();
	}

	private native java.util.List n_getItems ();


	/**
	 * itemCount is its own native call rather than being computed from getItems, so no Java list
	 * is built to count items.
	 */
	public int itemCount ()
	{
		return n_itemCount ();
	}

	private native int n_itemCount ();


	public com.solvolio.commonlogos.documents.IDocumentInfo getDocumentInfo ()
	{
		return n_getDocumentInfo ();
	}

	private native com.solvolio.commonlogos.documents.IDocumentInfo n_getDocumentInfo ();


	public boolean isModified ()
	{
		return n_isModified ();
	}

	private native boolean n_isModified ();


	public java.util.List getReferences ()
	{
		return n_getReferences ();
	}

	private native java.util.List n_getReferences ();


	public java.lang.String getTitle ()
	{
		return n_getTitle ();
	}

	private native java.lang.String n_getTitle ();


	public void setTitle (java.lang.String p0)
	{
		n_setTitle (p0);
	}

	private native void n_setTitle (java.lang.String p0);


	public void saveDocument ()
	{
		n_saveDocument ();
	}

	private native void n_saveDocument ();

	/**
	 * Created lazily on the first add, and clear keeps the empty list for reuse.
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
