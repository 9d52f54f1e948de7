/*
 * Exposes a managed morphology data type to Java code that expects IMorphDataType. Each public
 * method forwards its arguments unchanged to a private native n_ method and returns that method's
 * result as is. The static block binds those natives to managed handlers when the class loads,
 * which is before any constructor can run. Construction activates the matching managed object, and
 * refList keeps Java objects alive on the managed side's behalf until they are cleared.
 */
package bribetra;

public class DotNetMorphDataType
	extends DotNetDataType
	implements
		mono.android.IGCUserPeer,
		com.solvolio.datatypes.IMorphDataType,
		com.solvolio.datatypes.IDataType
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-terminated entry reads name, JNI signature, handler getter and declaring
		// managed type, joined by colons. Entries are kept in step with the native declarations
		// below, in name and signature alike. The final empty string only closes the
		// concatenation.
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
		// Runs once at class load, so every n_ native is bound before a constructor or wrapper can
		// call it.
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.DataTypes.DotNetMorphDataType, Lansavio.ReaderApp.Android", DotNetMorphDataType.class, __md_methods);
	}


	public DotNetMorphDataType ()
	{
		super ();
		// Only an exact DotNetMorphDataType activates here, so a Java subclass is left to activate
		// in its own constructor. The empty signature and empty argument array select the managed
		// parameterless constructor.
		if (getClass () == DotNetMorphDataType.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.DataTypes.DotNetMorphDataType, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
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


	public com.solvolio.datatypes.IDataTypeFormatInfo getFormatInfo (java.util.Locale p0)
	{
		return n_getFormatInfo (p0);
	}

	private native com.solvolio.datatypes.IDataTypeFormatInfo n_getFormatInfo (java.util.Locale p0);


	public java.lang.String renderReferenceForUri (com.solvolio.datatypes.IDataTypeReference p0)
	{
		return n_renderReferenceForUri (p0);
	}

	private native java.lang.String n_renderReferenceForUri (com.solvolio.datatypes.IDataTypeReference p0);


	/**
	 * Whatever the managed handler returns is passed back, null included, and p0 is not checked on
	 * the Java side.
	 */
	public com.solvolio.datatypes.IDataTypeReference tryLoadReference (java.lang.String p0)
	{
		return n_tryLoadReference (p0);
	}

	private native com.solvolio.datatypes.IDataTypeReference n_tryLoadReference (java.lang.String p0);

	/**
	 * Stays null until the first monodroidAddReference, so peers that never receive a reference
	 * allocate no list.
	 */
	private java.util.ArrayList refList;
	/**
	 * Keeps a strong Java reference to obj for as long as this peer holds it. Adding the same
	 * object twice stores two entries.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Drops every held reference at once, and does nothing if no reference was ever added.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
