/*
 * Makes a managed .NET object usable as a Java DocumentKind by subclassing that class instead of
 * implementing an interface. The constructor hands its string both to the Java superclass and to
 * the managed peer's activation. The titles and the kind's manager each come from native methods
 * bound to managed handlers.
 */
package obralia;

public class DotNetDocumentKindWrapper
	extends com.solvolio.commonlogos.documents.DocumentKind
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// These entries leave out the invoker type and assembly, so the handlers are looked up on
		// the registered managed type itself.
		__md_methods = 
			"n_getPluralTitle:()Ljava/lang/String;:GetGetPluralTitleHandler\n" +
			"n_getSingularTitle:()Ljava/lang/String;:GetGetSingularTitleHandler\n" +
			"n_getTitleForNewDocument:()Ljava/lang/String;:GetGetTitleForNewDocumentHandler\n" +
			"n_getDocumentKindManager:()Lcom/solvolio/commonlogos/documents/DocumentKindManager;:GetGetDocumentKindManagerHandler\n" +
			"";
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.Documents.DotNetDocumentKindWrapper, Lansavio.ReaderApp.Android", DotNetDocumentKindWrapper.class, __md_methods);
	}


	public DotNetDocumentKindWrapper (java.lang.String p0)
	{
		super (p0);
		// The signature "System.String, mscorlib" tells the runtime which managed constructor to
		// call with p0, after the superclass constructor has already taken it.
		if (getClass () == DotNetDocumentKindWrapper.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.Documents.DotNetDocumentKindWrapper, Lansavio.ReaderApp.Android", "System.String, mscorlib", this, new java.lang.Object[] { p0 });
	}


	public java.lang.String getPluralTitle ()
	{
		return n_getPluralTitle ();
	}

	private native java.lang.String n_getPluralTitle ();


	public java.lang.String getSingularTitle ()
	{
		return n_getSingularTitle ();
	}

	private native java.lang.String n_getSingularTitle ();


	public java.lang.String getTitleForNewDocument ()
	{
		return n_getTitleForNewDocument ();
	}

	private native java.lang.String n_getTitleForNewDocument ();


	/**
	 * Returns a DocumentKindManager from the managed side, which may be a
	 * DotNetDocumentKindManagerWrapper.
	 */
	public com.solvolio.commonlogos.documents.DocumentKindManager getDocumentKindManager ()
	{
		return n_getDocumentKindManager ();
	}

	private native com.solvolio.commonlogos.documents.DocumentKindManager n_getDocumentKindManager ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Does nothing if no reference was ever added. Otherwise the list is emptied but kept.
		if (refList != null)
			refList.clear ();
	}
}
