/*
 * Presents a data type's properties and parsing operations to Java, with each public method a
 * one-line pass-through to a native counterpart implemented by a managed type. Loading the class
 * runs the static block, which fills the method table and registers it with the Mono runtime
 * before any native method can be reached. Construction activates the managed peer, and the
 * reference list holds Java objects that the peer asks to keep alive.
 */
package bribetra;

import java.util.ArrayList;

public class DotNetLemmaDataType
	extends bribetra.DotNetDataType
	implements
		mono.android.IGCUserPeer,
		com.solvolio.datatypes.ILemmaDataType,
		com.solvolio.datatypes.IDataType
{
	/** @hide */
	public static final String __md_methods;
	static {
		// All eleven entries name handlers on the same data type invoker, so none comes from a
		// lemma-specific invoker; the trailing empty string leaves the last entry
		// newline-terminated.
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
		// Registration takes the table built just above, so that assignment must come first; a
		// native method missing from the table stays unbound and throws UnsatisfiedLinkError when
		// called.
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.DataTypes.DotNetLemmaDataType, Lansavio.ReaderApp.Android", DotNetLemmaDataType.class, __md_methods);
	}


	public DotNetLemmaDataType ()
	{
		super ();
		// The exact-class check keeps a subclass from activating this managed type, and the empty
		// signature with the empty argument array matches the no-argument constructor.
		if (getClass () == DotNetLemmaDataType.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.DataTypes.DotNetLemmaDataType, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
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
	 * The locale is passed through unchanged, unlike getCurrentLocaleFormatInfo, which takes no
	 * argument and leaves the locale choice to the managed side.
	 */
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
	 * The string goes to the managed side as is, and its result reaches the caller with no check
	 * here.
	 */
	public com.solvolio.datatypes.IDataTypeReference tryLoadReference (java.lang.String p0)
	{
		return n_tryLoadReference (p0);
	}

	private native com.solvolio.datatypes.IDataTypeReference n_tryLoadReference (java.lang.String p0);

	/**
	 * Created lazily on the first add; as a plain list it keeps duplicates and is emptied only by
	 * monodroidClearReferences.
	 */
	private ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new ArrayList ();
		refList.add (obj);
	}

	/**
	 * Does nothing if nothing was ever added; otherwise empties the list but keeps the instance
	 * for later adds.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
