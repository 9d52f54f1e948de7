/*
 * Exposes a managed .NET object to Java as a Bible data type that also satisfies the general
 * data-type interface, building on DotNetDataType. The static block registers twenty native
 * methods with the Mono runtime before any instance exists, and the no-argument constructor pairs
 * each Java instance with a managed peer. Every public method forwards in one line to a matching
 * private native method, whose body runs on the managed side. The reference list is state kept for
 * the runtime's garbage-collection bridge.
 */
package bribetra;

public class DotNetBibleDataType
	extends bribetra.DotNetDataType
	implements
		mono.android.IGCUserPeer,
		com.solvolio.datatypes.IBibleDataType,
		com.solvolio.datatypes.IDataType
{
	public static final String __md_methods;
	static {
		// The first nine entries bind the Bible-specific methods and the last eleven bind the
		// general data-type methods, each group through its own handler type. Every entry's JNI
		// signature must match its native declaration below exactly, or that method cannot be
		// bound. Five entries share the name n_tryCreateReference and differ only by signature,
		// for example (IBibleDataType, int, Integer) against (IBibleDataType, int, String).
		__md_methods = 
			"n_referenceRanges:()[Lcom/solvolio/datatypes/INamedBibleReferenceRangeData;:GetReferenceRangesHandler:Com.Logos.Datatypes.IBibleDataTypeInvoker, Bindings.SharedResourceDisplay\n" +
			"n_tryCreateReference:(Lcom/solvolio/datatypes/IBibleDataType;I)Lcom/solvolio/datatypes/IBibleReference;:GetTryCreateReference_Lcom_solvolio_datatypes_IBibleDataType_IHandler:Com.Logos.Datatypes.IBibleDataTypeInvoker, Bindings.SharedResourceDisplay\n" +
			"n_tryCreateReference:(Lcom/solvolio/datatypes/IBibleDataType;ILjava/lang/Integer;)Lcom/solvolio/datatypes/IBibleReference;:GetTryCreateReference_Lcom_solvolio_datatypes_IBibleDataType_ILjava_lang_Integer_Handler:Com.Logos.Datatypes.IBibleDataTypeInvoker, Bindings.SharedResourceDisplay\n" +
			"n_tryCreateReference:(Lcom/solvolio/datatypes/IBibleDataType;ILjava/lang/Integer;Ljava/lang/Integer;)Lcom/solvolio/datatypes/IBibleReference;:GetTryCreateReference_Lcom_solvolio_datatypes_IBibleDataType_ILjava_lang_Integer_Ljava_lang_Integer_Handler:Com.Logos.Datatypes.IBibleDataTypeInvoker, Bindings.SharedResourceDisplay\n" +
			"n_tryCreateReference:(Lcom/solvolio/datatypes/IBibleDataType;ILjava/lang/String;)Lcom/solvolio/datatypes/IBibleReference;:GetTryCreateReference_Lcom_solvolio_datatypes_IBibleDataType_ILjava_lang_String_Handler:Com.Logos.Datatypes.IBibleDataTypeInvoker, Bindings.SharedResourceDisplay\n" +
			"n_tryCreateReference:(Lcom/solvolio/datatypes/IBibleDataType;ILjava/lang/String;Ljava/lang/String;)Lcom/solvolio/datatypes/IBibleReference;:GetTryCreateReference_Lcom_solvolio_datatypes_IBibleDataType_ILjava_lang_String_Ljava_lang_String_Handler:Com.Logos.Datatypes.IBibleDataTypeInvoker, Bindings.SharedResourceDisplay\n" +
			"n_tryCreateReferenceForText:(Lcom/solvolio/datatypes/IBibleReference;)Lcom/solvolio/datatypes/IBibleReference;:GetTryCreateReferenceForText_Lcom_solvolio_datatypes_IBibleReference_Handler:Com.Logos.Datatypes.IBibleDataTypeInvoker, Bindings.SharedResourceDisplay\n" +
			"n_tryCreateReferenceRange:(Lcom/solvolio/datatypes/IBibleReference;Lcom/solvolio/datatypes/IBibleReference;)Lcom/solvolio/datatypes/IBibleReferenceRange;:GetTryCreateReferenceRange_Lcom_solvolio_datatypes_IBibleReference_Lcom_solvolio_datatypes_IBibleReference_Handler:Com.Logos.Datatypes.IBibleDataTypeInvoker, Bindings.SharedResourceDisplay\n" +
			"n_tryCreateReferenceRangeWithConversion:(Lcom/solvolio/datatypes/IBibleReference;Lcom/solvolio/datatypes/IBibleReference;)Lcom/solvolio/datatypes/IBibleReferenceRange;:GetTryCreateReferenceRangeWithConversion_Lcom_solvolio_datatypes_IBibleReference_Lcom_solvolio_datatypes_IBibleReference_Handler:Com.Logos.Datatypes.IBibleDataTypeInvoker, Bindings.SharedResourceDisplay\n" +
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
		// Runs once when the class is initialised, so the natives are bound before any constructor
		// or forwarding method can call them.
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.DataTypes.DotNetBibleDataType, Lansavio.ReaderApp.Android", DotNetBibleDataType.class, __md_methods);
	}


	public DotNetBibleDataType ()
	{
		super ();
		// Activation happens only when the object is exactly this class; a subclass instance is
		// left to its own constructor, so one Java object is not paired with two managed peers.
		// The empty type string and empty argument array select the managed parameterless
		// constructor.
		if (getClass () == DotNetBibleDataType.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.DataTypes.DotNetBibleDataType, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Returns whatever array the managed peer produces; nothing is copied or checked on this side.
	 */
	public com.solvolio.datatypes.INamedBibleReferenceRangeData[] referenceRanges ()
	{
		return n_referenceRanges ();
	}

	private native com.solvolio.datatypes.INamedBibleReferenceRangeData[] n_referenceRanges ();


	/**
	 * The five overloads differ only in the arguments after the int, and Java picks among them at
	 * compile time. (type, 3, "x") reaches the String entry, while (type, 3, Integer.valueOf(5))
	 * reaches the Integer one. A bare null as the third argument is ambiguous between those two
	 * and needs a cast.
	 */
	public com.solvolio.datatypes.IBibleReference tryCreateReference (com.solvolio.datatypes.IBibleDataType p0, int p1)
	{
		return n_tryCreateReference (p0, p1);
	}

	private native com.solvolio.datatypes.IBibleReference n_tryCreateReference (com.solvolio.datatypes.IBibleDataType p0, int p1);


	/**
	 * The boxed Integer can carry null, which an int parameter could not; the managed
	 * implementation decides what null means.
	 */
	public com.solvolio.datatypes.IBibleReference tryCreateReference (com.solvolio.datatypes.IBibleDataType p0, int p1, java.lang.Integer p2)
	{
		return n_tryCreateReference (p0, p1, p2);
	}

	private native com.solvolio.datatypes.IBibleReference n_tryCreateReference (com.solvolio.datatypes.IBibleDataType p0, int p1, java.lang.Integer p2);


	/**
	 * Two boxed values follow the int, and either may be null, with the same managed-side
	 * handling.
	 */
	public com.solvolio.datatypes.IBibleReference tryCreateReference (com.solvolio.datatypes.IBibleDataType p0, int p1, java.lang.Integer p2, java.lang.Integer p3)
	{
		return n_tryCreateReference (p0, p1, p2, p3);
	}

	private native com.solvolio.datatypes.IBibleReference n_tryCreateReference (com.solvolio.datatypes.IBibleDataType p0, int p1, java.lang.Integer p2, java.lang.Integer p3);


	public com.solvolio.datatypes.IBibleReference tryCreateReference (com.solvolio.datatypes.IBibleDataType p0, int p1, java.lang.String p2)
	{
		return n_tryCreateReference (p0, p1, p2);
	}

	private native com.solvolio.datatypes.IBibleReference n_tryCreateReference (com.solvolio.datatypes.IBibleDataType p0, int p1, java.lang.String p2);


	/**
	 * Same shape as the Integer pair but with strings; only the JNI signature in the registration
	 * string tells the two apart.
	 */
	public com.solvolio.datatypes.IBibleReference tryCreateReference (com.solvolio.datatypes.IBibleDataType p0, int p1, java.lang.String p2, java.lang.String p3)
	{
		return n_tryCreateReference (p0, p1, p2, p3);
	}

	private native com.solvolio.datatypes.IBibleReference n_tryCreateReference (com.solvolio.datatypes.IBibleDataType p0, int p1, java.lang.String p2, java.lang.String p3);


	public com.solvolio.datatypes.IBibleReference tryCreateReferenceForText (com.solvolio.datatypes.IBibleReference p0)
	{
		return n_tryCreateReferenceForText (p0);
	}

	private native com.solvolio.datatypes.IBibleReference n_tryCreateReferenceForText (com.solvolio.datatypes.IBibleReference p0);


	/**
	 * tryCreateReferenceRangeWithConversion below has the identical signature, so only the method
	 * name in the registration string keeps the two apart.
	 */
	public com.solvolio.datatypes.IBibleReferenceRange tryCreateReferenceRange (com.solvolio.datatypes.IBibleReference p0, com.solvolio.datatypes.IBibleReference p1)
	{
		return n_tryCreateReferenceRange (p0, p1);
	}

	private native com.solvolio.datatypes.IBibleReferenceRange n_tryCreateReferenceRange (com.solvolio.datatypes.IBibleReference p0, com.solvolio.datatypes.IBibleReference p1);


	public com.solvolio.datatypes.IBibleReferenceRange tryCreateReferenceRangeWithConversion (com.solvolio.datatypes.IBibleReference p0, com.solvolio.datatypes.IBibleReference p1)
	{
		return n_tryCreateReferenceRangeWithConversion (p0, p1);
	}

	private native com.solvolio.datatypes.IBibleReferenceRange n_tryCreateReferenceRangeWithConversion (com.solvolio.datatypes.IBibleReference p0, com.solvolio.datatypes.IBibleReference p1);


	/**
	 * From here on the methods are the general data-type members, registered against the second
	 * handler type.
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


	/**
	 * Each of the three string getters goes to the managed peer on every call; nothing is cached
	 * here, so repeated calls cross the bridge each time.
	 */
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
	 * The Locale is handed over as a Java object; any lookup or fallback for it happens in managed
	 * code.
	 */
	public com.solvolio.datatypes.IDataTypeFormatInfo getFormatInfo (java.util.Locale p0)
	{
		return n_getFormatInfo (p0);
	}

	private native com.solvolio.datatypes.IDataTypeFormatInfo n_getFormatInfo (java.util.Locale p0);


	/**
	 * The parameter uses the general reference interface, so any IDataTypeReference is accepted at
	 * compile time.
	 */
	public java.lang.String renderReferenceForUri (com.solvolio.datatypes.IDataTypeReference p0)
	{
		return n_renderReferenceForUri (p0);
	}

	private native java.lang.String n_renderReferenceForUri (com.solvolio.datatypes.IDataTypeReference p0);


	/**
	 * The Java side does no parsing or validation of the string before the native call.
	 */
	public com.solvolio.datatypes.IDataTypeReference tryLoadReference (java.lang.String p0)
	{
		return n_tryLoadReference (p0);
	}

	private native com.solvolio.datatypes.IDataTypeReference n_tryLoadReference (java.lang.String p0);

	/**
	 * Grown lazily by monodroidAddReference and emptied by monodroidClearReferences, which keeps
	 * the list allocated for reuse; a clear before any add does nothing because the list is still
	 * null.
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
