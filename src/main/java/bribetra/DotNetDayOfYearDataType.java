/*
 * Acts as the Java-side peer of a managed day-of-year data type, extending DotNetDataType and
 * exposing creation of day-of-year references and ranges, locale format info, type flags, names,
 * and conversion of references to and from strings. Each public method forwards its arguments
 * unchanged to a private native n_ method bound by the Mono runtime. As in the reference peer, the
 * static block registers the method table, the constructor activates the managed object for the
 * exact class, and refList holds objects for the managed side.
 */
package bribetra;

public class DotNetDayOfYearDataType
	extends bribetra.DotNetDataType
	implements
		mono.android.IGCUserPeer,
		com.solvolio.datatypes.IDayOfYearDataType,
		com.solvolio.datatypes.IDataType
{
/** @hide */
	public static final String __md_methods;
	static {
		// The first two entries use the day-of-year invoker and the rest the general data-type
		// invoker. Adding a wrapper needs its Java method, its native declaration and an entry
		// here; a native method with no registered entry throws UnsatisfiedLinkError when called.
		__md_methods = 
			"n_tryCreateReference:(Lcom/solvolio/datatypes/IDayOfYearDataType;ILjava/lang/Integer;Ljava/lang/Integer;)Lcom/solvolio/datatypes/IDayOfYearReference;:GetTryCreateReference_Lcom_solvolio_datatypes_IDayOfYearDataType_ILjava_lang_Integer_Ljava_lang_Integer_Handler:Com.Logos.Datatypes.IDayOfYearDataTypeInvoker, Bindings.SharedResourceDisplay\n" +
			"n_tryCreateReferenceRange:(Lcom/solvolio/datatypes/IDayOfYearReference;Lcom/solvolio/datatypes/IDayOfYearReference;)Lcom/solvolio/datatypes/IDayOfYearReferenceRange;:GetTryCreateReferenceRange_Lcom_solvolio_datatypes_IDayOfYearReference_Lcom_solvolio_datatypes_IDayOfYearReference_Handler:Com.Logos.Datatypes.IDayOfYearDataTypeInvoker, Bindings.SharedResourceDisplay\n" +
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
		// Registers under this class's own managed type name, separately from whatever the base
		// class registers.
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.DataTypes.DotNetDayOfYearDataType, Lansavio.ReaderApp.Android", DotNetDayOfYearDataType.class, __md_methods);
	}

	public DotNetDayOfYearDataType ()
	{
		super ();
		// Activation happens only when this exact class is constructed; a subclass of it would
		// skip this step.
		if (getClass () == DotNetDayOfYearDataType.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.DataTypes.DotNetDayOfYearDataType, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	/**
	 * p1 is a primitive int and cannot be null, while p2 and p3 are boxed Integers that may be
	 * null; none of the values are range-checked on the Java side.
	 */
	public com.solvolio.datatypes.IDayOfYearReference tryCreateReference (com.solvolio.datatypes.IDayOfYearDataType p0, int p1, java.lang.Integer p2, java.lang.Integer p3)
	{
		return n_tryCreateReference (p0, p1, p2, p3);
	}

	private native com.solvolio.datatypes.IDayOfYearReference n_tryCreateReference (com.solvolio.datatypes.IDayOfYearDataType p0, int p1, java.lang.Integer p2, java.lang.Integer p3);


	/**
	 * Both endpoints go to managed code as given; any check that p0 precedes p1 or shares its type
	 * is left to the managed handler.
	 */
	public com.solvolio.datatypes.IDayOfYearReferenceRange tryCreateReferenceRange (com.solvolio.datatypes.IDayOfYearReference p0, com.solvolio.datatypes.IDayOfYearReference p1)
	{
		return n_tryCreateReferenceRange (p0, p1);
	}

	private native com.solvolio.datatypes.IDayOfYearReferenceRange n_tryCreateReferenceRange (com.solvolio.datatypes.IDayOfYearReference p0, com.solvolio.datatypes.IDayOfYearReference p1);


	/**
	 * Takes no locale, unlike getFormatInfo, which receives an explicit java.util.Locale.
	 */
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
	 * The Locale is passed through unchanged, so a null p0 reaches the managed handler as null.
	 */
	public com.solvolio.datatypes.IDataTypeFormatInfo getFormatInfo (java.util.Locale p0)
	{
		return n_getFormatInfo (p0);
	}

	private native com.solvolio.datatypes.IDataTypeFormatInfo n_getFormatInfo (java.util.Locale p0);


	/**
	 * Produces a string form of a reference meant for URIs; tryLoadReference is the separate entry
	 * point for turning a string back into a reference.
	 */
	public java.lang.String renderReferenceForUri (com.solvolio.datatypes.IDataTypeReference p0)
	{
		return n_renderReferenceForUri (p0);
	}

	private native java.lang.String n_renderReferenceForUri (com.solvolio.datatypes.IDataTypeReference p0);


	/**
	 * Any parsing or validation of p0 happens in managed code.
	 */
	public com.solvolio.datatypes.IDataTypeReference tryLoadReference (java.lang.String p0)
	{
		return n_tryLoadReference (p0);
	}

	private native com.solvolio.datatypes.IDataTypeReference n_tryLoadReference (java.lang.String p0);

	/**
	 * Created lazily on the first monodroidAddReference call.
	 */
	private java.util.ArrayList refList;
	/**
	 * Every call appends, so repeated objects remain as separate entries.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Does nothing if no reference was ever added; otherwise empties the list but keeps it for
	 * reuse.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
