/*
 * Exposes Bible data-type formatting to Java while every operation runs in the Mono runtime. The
 * static block first registers the class and its table of native methods. The constructor then
 * links each new instance to a runtime peer. Each public interface method passes its argument to a
 * matching private native method and returns the result unchanged. The reference list keeps Java
 * objects reachable while the runtime needs them.
 */
package bribetra;

public class DotNetBibleDataTypeFormatInfo
	extends bribetra.DotNetDataTypeFormatInfo
	implements
		mono.android.IGCUserPeer,
		com.solvolio.datatypes.IBibleDataTypeFormatInfo,
		com.solvolio.datatypes.IDataTypeFormatInfo
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-terminated entry gives a native method name, its JNI signature, a handler
		// name and the declaring type. The trailing empty string only closes the concatenation.
		__md_methods = 
			"n_getBookFormatInfoForBookNumber:(I)Lcom/solvolio/datatypes/IBibleBookFormatInfo;:GetGetBookFormatInfoForBookNumber_IHandler:Com.Logos.Datatypes.IBibleDataTypeFormatInfoInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getDataType:()Lcom/solvolio/datatypes/IDataType;:GetGetDataTypeHandler:Com.Logos.Datatypes.IDataTypeFormatInfoInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getLocale:()Ljava/util/Locale;:GetGetLocaleHandler:Com.Logos.Datatypes.IDataTypeFormatInfoInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getTitle:()Ljava/lang/String;:GetGetTitleHandler:Com.Logos.Datatypes.IDataTypeFormatInfoInvoker, Bindings.SharedResourceDisplay\n" +
			"n_parseReference:(Ljava/lang/String;)Lcom/solvolio/datatypes/IDataTypeReference;:GetParseReference_Ljava_lang_String_Handler:Com.Logos.Datatypes.IDataTypeFormatInfoInvoker, Bindings.SharedResourceDisplay\n" +
			"n_renderPlainText:(Lcom/solvolio/datatypes/IDataTypeReference;)Ljava/lang/String;:GetRenderPlainText_Lcom_solvolio_datatypes_IDataTypeReference_Handler:Com.Logos.Datatypes.IDataTypeFormatInfoInvoker, Bindings.SharedResourceDisplay\n" +
			"n_renderPlainTextMedium:(Lcom/solvolio/datatypes/IDataTypeReference;)Ljava/lang/String;:GetRenderPlainTextMedium_Lcom_solvolio_datatypes_IDataTypeReference_Handler:Com.Logos.Datatypes.IDataTypeFormatInfoInvoker, Bindings.SharedResourceDisplay\n" +
			"n_renderPlainTextShort:(Lcom/solvolio/datatypes/IDataTypeReference;)Ljava/lang/String;:GetRenderPlainTextShort_Lcom_solvolio_datatypes_IDataTypeReference_Handler:Com.Logos.Datatypes.IDataTypeFormatInfoInvoker, Bindings.SharedResourceDisplay\n" +
			"";
		// Registration sits in the static initializer so it completes before any native method
		// below can be called. The signatures in the table must match those native declarations.
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.DataTypes.DotNetBibleDataTypeFormatInfo, Lansavio.ReaderApp.Android", DotNetBibleDataTypeFormatInfo.class, __md_methods);
	}


	public DotNetBibleDataTypeFormatInfo ()
	{
		super ();
		// The exact-class check skips activation when a subclass is constructed. The empty
		// signature and empty argument array match this parameterless constructor.
		if (getClass () == DotNetBibleDataTypeFormatInfo.class) {
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.DataTypes.DotNetBibleDataTypeFormatInfo, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
		}
	}


	public com.solvolio.datatypes.IBibleBookFormatInfo getBookFormatInfoForBookNumber (int p0)
	{
		// The book number goes through without a range check, so handling of unknown numbers is
		// left to the native side.
		return n_getBookFormatInfoForBookNumber (p0);
	}

	private native com.solvolio.datatypes.IBibleBookFormatInfo n_getBookFormatInfoForBookNumber (int p0);


	public com.solvolio.datatypes.IDataType getDataType ()
	{
		return n_getDataType ();
	}

	private native com.solvolio.datatypes.IDataType n_getDataType ();


	public java.util.Locale getLocale ()
	{
		return n_getLocale ();
	}

	private native java.util.Locale n_getLocale ();


	public java.lang.String getTitle ()
	{
		return n_getTitle ();
	}

	private native java.lang.String n_getTitle ();


	public com.solvolio.datatypes.IDataTypeReference parseReference (java.lang.String p0)
	{
		// The text, including null, is forwarded as is. The result of a failed parse is decided
		// natively.
		return n_parseReference (p0);
	}

	private native com.solvolio.datatypes.IDataTypeReference n_parseReference (java.lang.String p0);


	public java.lang.String renderPlainText (com.solvolio.datatypes.IDataTypeReference p0)
	{
		return n_renderPlainText (p0);
	}

	private native java.lang.String n_renderPlainText (com.solvolio.datatypes.IDataTypeReference p0);


	public java.lang.String renderPlainTextMedium (com.solvolio.datatypes.IDataTypeReference p0)
	{
		return n_renderPlainTextMedium (p0);
	}

	private native java.lang.String n_renderPlainTextMedium (com.solvolio.datatypes.IDataTypeReference p0);


	public java.lang.String renderPlainTextShort (com.solvolio.datatypes.IDataTypeReference p0)
	{
		return n_renderPlainTextShort (p0);
	}

	private native java.lang.String n_renderPlainTextShort (com.solvolio.datatypes.IDataTypeReference p0);

	private java.util.ArrayList refList;
	/**
	 * The list is created on first use, and duplicates are kept, so an object added twice is held
	 * twice.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// This keeps the list allocated for reuse. Before any add it does nothing, because the
		// list is still null.
		if (refList != null)
			refList.clear ();
	}
}
