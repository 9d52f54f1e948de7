/*
 * Lets Java treat a managed document as a Document. Each interface method forwards to a private
 * native method registered in the static initializer, so the title, modified state, references,
 * document info and saving all come from the managed object. The constructor attaches the managed
 * peer only for exact instances, and refList holds added references until cleared.
 */
package obralia;


public class DotNetDocumentWrapper
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvolio.commonlogos.documents.Document
{
/** @hide */
	public static final String __md_methods;
	static {
		// Every entry ends with the same type-and-assembly field, one entry per forwarded method
		// below; a new forwarded method needs both a native declaration and an entry here.
		__md_methods = 
			"n_getDocumentInfo:()Lcom/solvolio/commonlogos/documents/IDocumentInfo;:GetGetDocumentInfoHandler:Com.Logos.Commonlogos.Documents.IDocumentInvoker, Bindings.SharedResourceDisplay\n" +
			"n_isModified:()Z:GetIsModifiedHandler:Com.Logos.Commonlogos.Documents.IDocumentInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getReferences:()Ljava/util/List;:GetGetReferencesHandler:Com.Logos.Commonlogos.Documents.IDocumentInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getTitle:()Ljava/lang/String;:GetGetTitleHandler:Com.Logos.Commonlogos.Documents.IDocumentInvoker, Bindings.SharedResourceDisplay\n" +
			"n_setTitle:(Ljava/lang/String;)V:GetSetTitle_Ljava_lang_String_Handler:Com.Logos.Commonlogos.Documents.IDocumentInvoker, Bindings.SharedResourceDisplay\n" +
			"n_saveDocument:()V:GetSaveDocumentHandler:Com.Logos.Commonlogos.Documents.IDocumentInvoker, Bindings.SharedResourceDisplay\n" +
			"";
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.Documents.DotNetDocumentWrapper, Lansavio.ReaderApp.Android", DotNetDocumentWrapper.class, __md_methods);
	}


	public DotNetDocumentWrapper ()
	{
		super ();
		if (getClass () == DotNetDocumentWrapper.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.Documents.DotNetDocumentWrapper, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	public com.solvolio.commonlogos.documents.IDocumentInfo getDocumentInfo ()
	{
		return n_getDocumentInfo ();
	}

	private native com.solvolio.commonlogos.documents.IDocumentInfo n_getDocumentInfo ();


	/**
	 * The boolean comes straight from the native call, and Java keeps no cached modified flag.
	 */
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


	/**
	 * Nothing is stored in Java, so a later getTitle shows the new title only if the managed side
	 * keeps it.
	 */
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
