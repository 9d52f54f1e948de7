/*
 * Exposes a year-month-day data type implemented in managed .NET code to Java, following the same
 * pattern. A static block registers the native entry points at class load, and the constructor
 * activates the managed peer for exact instances. Every query, such as name, title, flags, format
 * info, URI rendering and reference loading, is a one-line hand-off to a private native n_ method.
 * A lazily created list pins Java objects for the peer.
 */
package bribetra;

public class DotNetYearMonthDayDataType
	extends bribetra.DotNetDataType
	implements
		mono.android.IGCUserPeer,
		com.solvolio.datatypes.IYearMonthDayDataType,
		com.solvolio.datatypes.IDataType
{
	/**
	 * Holds one entry per line, each pairing an n_ method and its JNI signature with the managed
	 * handler that implements it. All entries here are served through the data type invoker.
	 */
	public static final String __md_methods;
	static {
		__md_methods = 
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
		// Must run before any native method is used. Class initialization guarantees this happens
		// before the constructor or any instance call.
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.DataTypes.DotNetYearMonthDayDataType, Lansavio.ReaderApp.Android", DotNetYearMonthDayDataType.class, __md_methods);
	}


	public DotNetYearMonthDayDataType ()
	{
		super ();
		// Limiting activation to the exact class stops a subclass from triggering a second managed
		// peer, since the subclass activates in its own constructor.
		if (getClass () == DotNetYearMonthDayDataType.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.DataTypes.DotNetYearMonthDayDataType, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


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
	 * The Locale is handed over as is. getCurrentLocaleFormatInfo takes no locale, so which locale
	 * it uses is chosen on the managed side.
	 */
	public com.solvolio.datatypes.IDataTypeFormatInfo getFormatInfo (java.util.Locale p0)
	{
		return n_getFormatInfo (p0);
	}

	private native com.solvolio.datatypes.IDataTypeFormatInfo n_getFormatInfo (java.util.Locale p0);


	/**
	 * The reference is passed through without checks; any validation of a null or foreign
	 * reference happens in managed code.
	 */
	public java.lang.String renderReferenceForUri (com.solvolio.datatypes.IDataTypeReference p0)
	{
		return n_renderReferenceForUri (p0);
	}

	private native java.lang.String n_renderReferenceForUri (com.solvolio.datatypes.IDataTypeReference p0);


	/**
	 * The string goes straight to managed code, which also decides what comes back for input it
	 * cannot load.
	 */
	public com.solvolio.datatypes.IDataTypeReference tryLoadReference (java.lang.String p0)
	{
		return n_tryLoadReference (p0);
	}

	private native com.solvolio.datatypes.IDataTypeReference n_tryLoadReference (java.lang.String p0);

	/**
	 * Allocated only on the first monodroidAddReference call and never released except by
	 * clearing.
	 */
	private java.util.ArrayList refList;
	/**
	 * Keeps obj strongly reachable from this wrapper so Java collection does not reclaim it while
	 * the peer still uses it.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clears entries without dropping the list. Calling it before any add is a harmless no-op.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
