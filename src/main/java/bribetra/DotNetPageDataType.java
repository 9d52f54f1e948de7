/*
 * Exposes a managed page data type to Java as an object that implements the page and general data
 * type interfaces. Loading the class registers a table of native methods against a managed type,
 * and the no-argument constructor creates the matching managed peer. Each public method passes its
 * arguments unchanged to a private native counterpart, so reference creation, formatting and
 * naming are all computed on the managed side. A lazily created list holds Java objects on behalf
 * of the peer.
 */
package bribetra;


public class DotNetPageDataType
	extends bribetra.DotNetDataType
	implements
		mono.android.IGCUserPeer,
		com.solvolio.datatypes.IPageDataType,
		com.solvolio.datatypes.IDataType
{
	/**
	 * Each newline-terminated entry holds four colon-separated fields: native method name, JNI
	 * signature, handler name and invoker type. A native method with no matching entry here is not
	 * bound, so calling it fails.
	 */
	public static final String __md_methods;
	static {
		__md_methods = 
		"n_tryCreateReference:(Lcom/solvolio/datatypes/IPageDataType;Ljava/lang/String;)Lcom/solvolio/datatypes/IPageReference;:GetTryCreateReference_Lcom_solvolio_datatypes_IPageDataType_Ljava_lang_String_Handler:Com.Logos.Datatypes.IPageDataTypeInvoker, Bindings.SharedResourceDisplay\n" +
		"n_tryCreateReferenceRange:(Lcom/solvolio/datatypes/IPageReference;Lcom/solvolio/datatypes/IPageReference;)Lcom/solvolio/datatypes/IPageReferenceRange;:GetTryCreateReferenceRange_Lcom_solvolio_datatypes_IPageReference_Lcom_solvolio_datatypes_IPageReference_Handler:Com.Logos.Datatypes.IPageDataTypeInvoker, Bindings.SharedResourceDisplay\n" +
		"n_getCurrentLocaleFormatInfo:()Lcom/solvolio/datatypes/IDataTypeFormatInfo;:GetGetCurrentLocaleFormatInfoHandler:Com.Logos.Datatypes.IDataTypeInvoker, Bindings.SharedResourceDisplay\n" +
		"n_isGeneric:()Z:GetIsGenericHandler:Com.Logos.Datatypes.IDataTypeInvoker, Bindings.SharedResourceDisplay\n" +
		"n_isHidden:()Z:GetIsHiddenHandler:Com.Logos.Datatypes.IDataTypeInvoker, Bindings.SharedResourceDisplay\n" +
		"n_isVersified:()Z:GetIsVersifiedHandler:Com.Logos.Datatypes.IDataTypeInvoker, Bindings.SharedResourceDisplay\n" +
		"n_getName:()Ljava/lang/String;:GetGetNameHandler:Com.Logos.Datatypes.IDataTypeInvoker, Bindings.SharedResourceDisplay\n" +
		"n_getTitle:()Ljava/lang/String;:GetGetTitleHandler:Com.Logos.Datatypes.IDataTypeInvoker, Bindings.SharedResourceDisplay\n" +
		"n_getUriAlias:()Ljava/lang/String;:GetGetUriAliasHandler:Com.Logos.Datatypes.IDataTypeInvoker, Bindings.SharedResourceDisplay\n" +
		"n_canParse:()Z:GetCanParseHandler:Com.Logos.Datatypes.IDataTypeInvoker, Bindings.SharedResourceDisplay\n" +
		"n_getFormatInfo:(Ljava/util/Locale;)Lcom/solvolio/datatypes/IDataTypeFormatInfo;:GetGetFormatInfo_Ljava_util_Locale_Handler:Com.Logos.Datatypes.IDataTypeInvoker, Bindings.SharedResourceDisplay\n" +
		"n_renderReferenceForUri:(Lcom/solvolio/datatypes/IDataTypeReference;)Ljava/lang/String;:GetRenderReferenceForUri_Lcom_solvolio_datatypes_IDataTypeReference_Handler:Com.Logos.Datatypes.IDataTypeInvoker, Bindings.SharedResourceDisplay\n" +
		"n_tryLoadReference:(Ljava/lang/String;)Lcom/solvolio/datatypes/IDataTypeReference;:GetTryLoadReference_Ljava_lang_String_Handler:Com.Logos.Datatypes.IDataTypeInvoker, Bindings.SharedResourceDisplay\n" +
		"";
		// Runs once, when the class is initialized and before any instance exists, so every native
		// method below is bound before it can be called.
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.DataTypes.DotNetPageDataType, Lansavio.ReaderApp.Android", DotNetPageDataType.class, __md_methods);
	}


	public DotNetPageDataType ()
	{
		super ();
		// The exact-class check skips activation for subclasses so they can activate their own
		// managed type instead. The empty signature and empty argument array select the managed
		// parameterless constructor.
		if (getClass () == DotNetPageDataType.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.DataTypes.DotNetPageDataType, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}

	private native com.solvolio.datatypes.IPageReference n_tryCreateReference (com.solvolio.datatypes.IPageDataType p0, java.lang.String p1);

	/**
	 * Same pattern as every public method here: no Java-side checks, so null arguments and null or
	 * failed results are handled entirely by the managed implementation.
	 */
	public com.solvolio.datatypes.IPageReference tryCreateReference (com.solvolio.datatypes.IPageDataType p0, java.lang.String p1)
	{
		return n_tryCreateReference (p0, p1);
	}

	private native com.solvolio.datatypes.IPageReferenceRange n_tryCreateReferenceRange (com.solvolio.datatypes.IPageReference p0, com.solvolio.datatypes.IPageReference p1);

	/**
	 * Both references are passed in the order given, so any requirement on their order or on their
	 * data types is enforced on the managed side.
	 */
	public com.solvolio.datatypes.IPageReferenceRange tryCreateReferenceRange (com.solvolio.datatypes.IPageReference p0, com.solvolio.datatypes.IPageReference p1)
	{
		return n_tryCreateReferenceRange (p0, p1);
	}

	private native com.solvolio.datatypes.IDataTypeFormatInfo n_getCurrentLocaleFormatInfo ();

	public com.solvolio.datatypes.IDataTypeFormatInfo getCurrentLocaleFormatInfo ()
	{
		return n_getCurrentLocaleFormatInfo ();
	}

	private native boolean n_isGeneric ();

	public boolean isGeneric ()
	{
		return n_isGeneric ();
	}

	private native boolean n_isHidden ();

	public boolean isHidden ()
	{
		return n_isHidden ();
	}

	private native boolean n_isVersified ();

	public boolean isVersified ()
	{
		return n_isVersified ();
	}

	private native java.lang.String n_getName ();

	public java.lang.String getName ()
	{
		return n_getName ();
	}

	private native java.lang.String n_getTitle ();

	public java.lang.String getTitle ()
	{
		return n_getTitle ();
	}

	private native java.lang.String n_getUriAlias ();

	public java.lang.String getUriAlias ()
	{
		return n_getUriAlias ();
	}

	private native boolean n_canParse ();

	public boolean canParse ()
	{
		return n_canParse ();
	}

	private native com.solvolio.datatypes.IDataTypeFormatInfo n_getFormatInfo (java.util.Locale p0);

	/**
	 * The locale is passed through as given, including null, with no default applied on the Java
	 * side.
	 */
	public com.solvolio.datatypes.IDataTypeFormatInfo getFormatInfo (java.util.Locale p0)
	{
		return n_getFormatInfo (p0);
	}

	private native java.lang.String n_renderReferenceForUri (com.solvolio.datatypes.IDataTypeReference p0);

	public java.lang.String renderReferenceForUri (com.solvolio.datatypes.IDataTypeReference p0)
	{
		return n_renderReferenceForUri (p0);
	}

	private native com.solvolio.datatypes.IDataTypeReference n_tryLoadReference (java.lang.String p0);

	public com.solvolio.datatypes.IDataTypeReference tryLoadReference (java.lang.String p0)
	{
		return n_tryLoadReference (p0);
	}

	/**
	 * Holds strong references so the listed objects stay reachable from Java while the peer needs
	 * them. It stays null until the first add, and duplicates are kept because ArrayList does not
	 * filter them.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Empties the list but keeps it allocated for later adds. Before any add it does nothing,
	 * because refList is still null.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
