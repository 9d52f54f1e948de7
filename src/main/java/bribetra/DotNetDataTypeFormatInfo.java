/*
 * Presents a reference-format object to Java callers and forwards every call to a .NET peer
 * through the Mono runtime. The static block registers the native method table with the runtime
 * once, when the class is initialised. Each public interface method calls its private native
 * counterpart and returns that result unchanged. The list of held references is shared state used
 * only by the two reference-keeping methods at the end.
 */
package bribetra;


public abstract class DotNetDataTypeFormatInfo
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvolio.datatypes.IDataTypeFormatInfo
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-ended entry gives a native method name, its JNI signature, the handler
		// getter and the invoker type with its assembly; the empty string closes the table.
		__md_methods = 
			"n_getDataType:()Lcom/solvolio/datatypes/IDataType;:GetGetDataTypeHandler:Com.Logos.Datatypes.IDataTypeFormatInfoInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getLocale:()Ljava/util/Locale;:GetGetLocaleHandler:Com.Logos.Datatypes.IDataTypeFormatInfoInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getTitle:()Ljava/lang/String;:GetGetTitleHandler:Com.Logos.Datatypes.IDataTypeFormatInfoInvoker, Bindings.SharedResourceDisplay\n" +
			"n_parseReference:(Ljava/lang/String;)Lcom/solvolio/datatypes/IDataTypeReference;:GetParseReference_Ljava_lang_String_Handler:Com.Logos.Datatypes.IDataTypeFormatInfoInvoker, Bindings.SharedResourceDisplay\n" +
			"n_renderPlainText:(Lcom/solvolio/datatypes/IDataTypeReference;)Ljava/lang/String;:GetRenderPlainText_Lcom_solvolio_datatypes_IDataTypeReference_Handler:Com.Logos.Datatypes.IDataTypeFormatInfoInvoker, Bindings.SharedResourceDisplay\n" +
			"n_renderPlainTextMedium:(Lcom/solvolio/datatypes/IDataTypeReference;)Ljava/lang/String;:GetRenderPlainTextMedium_Lcom_solvolio_datatypes_IDataTypeReference_Handler:Com.Logos.Datatypes.IDataTypeFormatInfoInvoker, Bindings.SharedResourceDisplay\n" +
			"n_renderPlainTextShort:(Lcom/solvolio/datatypes/IDataTypeReference;)Ljava/lang/String;:GetRenderPlainTextShort_Lcom_solvolio_datatypes_IDataTypeReference_Handler:Com.Logos.Datatypes.IDataTypeFormatInfoInvoker, Bindings.SharedResourceDisplay\n" +
			"";
		// Binds this Java class to the named managed type and hands over the method table, so the
		// native methods below can resolve before any instance calls them.
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.DataTypes.DotNetDataTypeFormatInfo, Lansavio.ReaderApp.Android", DotNetDataTypeFormatInfo.class, __md_methods);
	}
	
	public DotNetDataTypeFormatInfo ()
	{
		super ();
		// Activation with an empty signature and no arguments runs only when the runtime class is
		// exactly this one; subclasses are left to activate their own managed type.
		if (getClass () == DotNetDataTypeFormatInfo.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.DataTypes.DotNetDataTypeFormatInfo, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}
	
	public com.solvolio.datatypes.IDataType getDataType ()
	{
		// Forwarding like this holds for every public method here: no checks, so null arguments
		// and null results pass straight across.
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
	
	/**
	 * The string is handed over as-is; what a string that cannot be parsed yields comes from the
	 * managed side.
	 */
	public com.solvolio.datatypes.IDataTypeReference parseReference (java.lang.String p0)
	{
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

	/**
	 * Stays null until the first reference is added, so peers that never hold a reference allocate
	 * no list.
	 */
	private java.util.ArrayList refList;
	/**
	 * Part of IGCUserPeer: holding objects in this list keeps them reachable from Java while the
	 * managed peer needs them; duplicates are added again, not merged.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	/**
	 * Empties the list but keeps it allocated; a call before any add does nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
