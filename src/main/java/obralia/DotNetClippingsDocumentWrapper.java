/*
 * Exposes a managed clippings document to Java as an IClippingsDocument built on
 * DotNetDocumentWrapper. It covers title access, document info, the clipping list, edits such as
 * add, insert, move, update and delete, and save. Every interface method is a thin call to a
 * native method that the static block maps to a managed handler. Callers decide the call order:
 * nothing here tracks whether changes were saved, and each edit reaches the managed object at the
 * moment it is called.
 */
package obralia;

public class DotNetClippingsDocumentWrapper
	extends obralia.DotNetDocumentWrapper
	implements
		mono.android.IGCUserPeer,
		com.solvolio.commonlogos.clippings.IClippingsDocument
{
/** @hide */
	public static final String __md_methods;
	static {
		// Unlike entries for a class's own methods, each entry here adds a fourth field naming the
		// interface invoker type whose handler getter is used, because these methods come from
		// IClippingsDocument.
		__md_methods = 
			"n_getClippings:()Ljava/util/List;:GetGetClippingsHandler:Com.Logos.Commonlogos.Clippings.IClippingsDocumentInvoker, Bindings.CommonLogos\n" +
			"n_getDocumentInfo:()Lcom/solvolio/commonlogos/documents/IDocumentInfo;:GetGetDocumentInfoHandler:Com.Logos.Commonlogos.Clippings.IClippingsDocumentInvoker, Bindings.CommonLogos\n" +
			"n_getTitle:()Ljava/lang/String;:GetGetTitleHandler:Com.Logos.Commonlogos.Clippings.IClippingsDocumentInvoker, Bindings.CommonLogos\n" +
			"n_setTitle:(Ljava/lang/String;)V:GetSetTitle_Ljava_lang_String_Handler:Com.Logos.Commonlogos.Clippings.IClippingsDocumentInvoker, Bindings.CommonLogos\n" +
			"n_addClipping:(Lcom/solvolio/commonlogos/clippings/ClippingStateHolder;)V:GetAddClipping_Lcom_solvolio_commonlogos_clippings_ClippingStateHolder_Handler:Com.Logos.Commonlogos.Clippings.IClippingsDocumentInvoker, Bindings.CommonLogos\n" +
			"n_deleteClipping:(J)V:GetDeleteClipping_JHandler:Com.Logos.Commonlogos.Clippings.IClippingsDocumentInvoker, Bindings.CommonLogos\n" +
			"n_getClipping:(J)Lcom/solvolio/commonlogos/clippings/ClippingBase;:GetGetClipping_JHandler:Com.Logos.Commonlogos.Clippings.IClippingsDocumentInvoker, Bindings.CommonLogos\n" +
			"n_insertClipping:(IJ)V:GetInsertClipping_IJHandler:Com.Logos.Commonlogos.Clippings.IClippingsDocumentInvoker, Bindings.CommonLogos\n" +
			"n_moveClipping:(II)V:GetMoveClipping_IIHandler:Com.Logos.Commonlogos.Clippings.IClippingsDocumentInvoker, Bindings.CommonLogos\n" +
			"n_save:()V:GetSaveHandler:Com.Logos.Commonlogos.Clippings.IClippingsDocumentInvoker, Bindings.CommonLogos\n" +
			"n_updateClipping:(Lcom/solvolio/commonlogos/clippings/ClippingStateHolder;)V:GetUpdateClipping_Lcom_solvolio_commonlogos_clippings_ClippingStateHolder_Handler:Com.Logos.Commonlogos.Clippings.IClippingsDocumentInvoker, Bindings.CommonLogos\n" +
			"n_updateLastModified:()V:GetUpdateLastModifiedHandler:Com.Logos.Commonlogos.Clippings.IClippingsDocumentInvoker, Bindings.CommonLogos\n" +
			"";
		// Registration happens once, when the class is initialized, and ties the native methods
		// above to the managed type named in the first argument.
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.Documents.DotNetClippingsDocumentWrapper, Lansavio.ReaderApp.Android", DotNetClippingsDocumentWrapper.class, __md_methods);
	}


	public DotNetClippingsDocumentWrapper ()
	{
		super ();
		// The superclass constructor runs first; this exact-class test lets a direct instance
		// activate its own managed type while a subclass instance skips this step.
		if (getClass () == DotNetClippingsDocumentWrapper.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.Documents.DotNetClippingsDocumentWrapper, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	public java.util.List getClippings ()
	{
		return n_getClippings ();
	}

	private native java.util.List n_getClippings ();


	public com.solvolio.commonlogos.documents.IDocumentInfo getDocumentInfo ()
	{
		return n_getDocumentInfo ();
	}

	private native com.solvolio.commonlogos.documents.IDocumentInfo n_getDocumentInfo ();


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


	public void addClipping (com.solvolio.commonlogos.clippings.ClippingStateHolder p0)
	{
		n_addClipping (p0);
	}

	private native void n_addClipping (com.solvolio.commonlogos.clippings.ClippingStateHolder p0);


	public void deleteClipping (long p0)
	{
		n_deleteClipping (p0);
	}

	private native void n_deleteClipping (long p0);


	public com.solvolio.commonlogos.clippings.ClippingBase getClipping (long p0)
	{
		return n_getClipping (p0);
	}

	private native com.solvolio.commonlogos.clippings.ClippingBase n_getClipping (long p0);


	/**
	 * Both arguments pass through without range checks, so a negative int or an unmatched long is
	 * seen only by the managed side.
	 */
	public void insertClipping (int p0, long p1)
	{
		n_insertClipping (p0, p1);
	}

	private native void n_insertClipping (int p0, long p1);


	/**
	 * moveClipping likewise forwards its two ints, and they are not validated here.
	 */
	public void moveClipping (int p0, int p1)
	{
		n_moveClipping (p0, p1);
	}

	private native void n_moveClipping (int p0, int p1);


	/**
	 * save and updateLastModified take no arguments and return nothing, so the caller gets no
	 * result to check; a failure can reach it only as an exception from the native call.
	 */
	public void save ()
	{
		n_save ();
	}

	private native void n_save ();


	public void updateClipping (com.solvolio.commonlogos.clippings.ClippingStateHolder p0)
	{
		n_updateClipping (p0);
	}

	private native void n_updateClipping (com.solvolio.commonlogos.clippings.ClippingStateHolder p0);


	public void updateLastModified ()
	{
		n_updateLastModified ();
	}

	private native void n_updateLastModified ();

	private java.util.ArrayList refList;
	/**
	 * Entries accumulate, duplicates included, until monodroidClearReferences empties the list,
	 * and each one stays reachable from this object until then.
	 */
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
