/*
 * Exposes a data type to Java callers: its name, title, URI alias, locale format info, flags, and
 * the parsing and rendering of references. All of its behaviour lives in a managed .NET type. The
 * static initializer registers the native method table, the constructor binds instances to managed
 * peers, and each interface method passes its arguments to a private native n_ method. The class
 * is abstract, so only subclasses are ever instantiated.
 */
package bribetra;

public abstract class DotNetDataType
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvolio.datatypes.IDataType
{

	// Native method bindings registered with the Mono runtime
	public static final String __md_methods;
	static {
		// The first two entries have no invoker type because equals and hashCode override
		// java.lang.Object instead of implementing an interface method. The remaining entries name
		// the interface invoker that declares them.
		__md_methods = 
			"n_equals:(Ljava/lang/Object;)Z:GetEquals_Ljava_lang_Object_Handler\n" +
			"n_hashCode:()I:GetGetHashCodeHandler\n" +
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
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.DataTypes.DotNetDataType, Lansavio.ReaderApp.Android", DotNetDataType.class, __md_methods);
	}


	public DotNetDataType ()
	{
		super ();
		// The class is abstract, so getClass() always returns a subclass here. This test therefore
		// never passes, and this constructor never calls Activate.
		if (getClass () == DotNetDataType.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.DataTypes.DotNetDataType, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Equality and the hash code are both decided on the managed side. The two have to stay
	 * consistent there for instances to behave as keys in hash-based collections.
	 */
	public boolean equals (java.lang.Object p0)
	{
		return n_equals (p0);
	}

	private native boolean n_equals (java.lang.Object p0);


	public int hashCode ()
	{
		return n_hashCode ();
	}

	private native int n_hashCode ();


	public com.solvolio.datatypes.IDataTypeFormatInfo getCurrentLocaleFormatInfo ()
	{
		return n_getCurrentLocaleFormatInfo ();
	}

	private native com.solvolio.datatypes.IDataTypeFormatInfo n_getCurrentLocaleFormatInfo ();


	public boolean isGeneric ()
	{
		return n_isGeneric ();
	}

	private native boolean n_isGeneric ();


	public boolean isHidden ()
	{
		return n_isHidden ();
	}

	private native boolean n_isHidden ();


	public boolean isVersified ()
	{
		return n_isVersified ();
	}

	private native boolean n_isVersified ();


	public java.lang.String getName ()
	{
		return n_getName ();
	}

	private native java.lang.String n_getName ();


	public java.lang.String getTitle ()
	{
		return n_getTitle ();
	}

	private native java.lang.String n_getTitle ();


	public java.lang.String getUriAlias ()
	{
		return n_getUriAlias ();
	}

	private native java.lang.String n_getUriAlias ();


	public boolean canParse ()
	{
		return n_canParse ();
	}

	private native boolean n_canParse ();


	/**
	 * Takes an explicit Locale, whereas getCurrentLocaleFormatInfo takes no argument and leaves
	 * the choice of locale to the managed side.
	 */
	public com.solvolio.datatypes.IDataTypeFormatInfo getFormatInfo (java.util.Locale p0)
	{
		return n_getFormatInfo (p0);
	}

	private native com.solvolio.datatypes.IDataTypeFormatInfo n_getFormatInfo (java.util.Locale p0);


	/**
	 * The reference is handed to the managed side unchanged, and the returned string is whatever
	 * that side renders for it.
	 */
	public java.lang.String renderReferenceForUri (com.solvolio.datatypes.IDataTypeReference p0)
	{
		return n_renderReferenceForUri (p0);
	}

	private native java.lang.String n_renderReferenceForUri (com.solvolio.datatypes.IDataTypeReference p0);


	/**
	 * The string goes straight to the native method. What the caller gets back for text that
	 * cannot be loaded is decided on the managed side.
	 */
	public com.solvolio.datatypes.IDataTypeReference tryLoadReference (java.lang.String p0)
	{
		return n_tryLoadReference (p0);
	}

	private native com.solvolio.datatypes.IDataTypeReference n_tryLoadReference (java.lang.String p0);

	/**
	 * Holds strong references to objects added through the bridge. It is created only on the first
	 * add.
	 */
	private java.util.ArrayList refList;
	/**
	 * Allows duplicates and nulls, and keeps every entry until monodroidClearReferences runs.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * A no-op before the first add. After that it empties the list but keeps the list object
	 * itself.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
