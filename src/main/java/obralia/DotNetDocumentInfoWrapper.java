/*
 * Lets Java code use a managed .NET object as an IDocumentInfo. Each public getter calls a private
 * native twin, and the Mono runtime links that twin to a managed handler through the table
 * registered in the static block. Class initialization therefore has to finish before any getter
 * can work, and the JVM makes sure of that on first use of the class. The refList field keeps
 * strong Java references for the managed peer until it clears them.
 */
package obralia;

public class DotNetDocumentInfoWrapper
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvolio.commonlogos.documents.IDocumentInfo
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-ended entry reads native method name, JNI signature, handler lookup name,
		// then the managed invoker type and assembly. For example, "()Z" marks n_isDeleted as
		// returning a boolean. The empty string only ends the concatenation.
		__md_methods = 
			"n_getDocument:()Lcom/solvolio/commonlogos/documents/Document;:GetGetDocumentHandler:Com.Logos.Commonlogos.Documents.IDocumentInfoInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getDocumentId:()Ljava/lang/String;:GetGetDocumentIdHandler:Com.Logos.Commonlogos.Documents.IDocumentInfoInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getDocumentKind:()Lcom/solvolio/commonlogos/documents/DocumentKind;:GetGetDocumentKindHandler:Com.Logos.Commonlogos.Documents.IDocumentInfoInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getGroupId:()Ljava/lang/String;:GetGetGroupIdHandler:Com.Logos.Commonlogos.Documents.IDocumentInfoInvoker, Bindings.SharedResourceDisplay\n" +
			"n_isDeleted:()Z:GetIsDeletedHandler:Com.Logos.Commonlogos.Documents.IDocumentInfoInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getLastAccessed:()Ljava/util/Date;:GetGetLastAccessedHandler:Com.Logos.Commonlogos.Documents.IDocumentInfoInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getOwnerId:()Ljava/lang/String;:GetGetOwnerIdHandler:Com.Logos.Commonlogos.Documents.IDocumentInfoInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getReferences:()Ljava/util/List;:GetGetReferencesHandler:Com.Logos.Commonlogos.Documents.IDocumentInfoInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getTitle:()Ljava/lang/String;:GetGetTitleHandler:Com.Logos.Commonlogos.Documents.IDocumentInfoInvoker, Bindings.SharedResourceDisplay\n" +
			"";
		// Binds the managed type name to this Java class and its method table so the native
		// methods resolve. This runs once, when the class is initialized.
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.Documents.DotNetDocumentInfoWrapper, Lansavio.ReaderApp.Android", DotNetDocumentInfoWrapper.class, __md_methods);
	}


	public DotNetDocumentInfoWrapper ()
	{
		super ();
		// Activation runs only when the object is exactly this class, not a subclass. The empty
		// signature and empty argument array match this no-argument constructor.
		if (getClass () == DotNetDocumentInfoWrapper.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.Documents.DotNetDocumentInfoWrapper, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}

	/**
	 * Every getter passes its call straight through without checks, so any value, including null,
	 * comes from the managed handler.
	 */
	public com.solvolio.commonlogos.documents.Document getDocument ()
	{
		return n_getDocument ();
	}

	private native com.solvolio.commonlogos.documents.Document n_getDocument ();


	public java.lang.String getDocumentId ()
	{
		return n_getDocumentId ();
	}

	private native java.lang.String n_getDocumentId ();


	public com.solvolio.commonlogos.documents.DocumentKind getDocumentKind ()
	{
		return n_getDocumentKind ();
	}

	private native com.solvolio.commonlogos.documents.DocumentKind n_getDocumentKind ();


	public java.lang.String getGroupId ()
	{
		return n_getGroupId ();
	}

	private native java.lang.String n_getGroupId ();


	public boolean isDeleted ()
	{
		return n_isDeleted ();
	}

	private native boolean n_isDeleted ();


	public java.util.Date getLastAccessed ()
	{
		return n_getLastAccessed ();
	}

	private native java.util.Date n_getLastAccessed ();


	public java.lang.String getOwnerId ()
	{
		return n_getOwnerId ();
	}

	private native java.lang.String n_getOwnerId ();


	/**
	 * Returns a raw List whose element type depends on the managed side.
	 */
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
	 * Created lazily on the first added reference, so it stays null for peers that never add one.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Duplicates are kept, since add appends without checking whether the object is already
		// present.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Clearing leaves the list allocated for later adds, and does nothing if no reference was
		// ever added.
		if (refList != null)
			refList.clear ();
	}
}
