/*
 * Exposes a data-type manager to Java code and carries out each request in a .NET peer reached
 * through the Mono runtime. Class initialisation registers a table of twelve native methods, and
 * construction of an exact instance creates the matching managed object. Every public method
 * forwards its argument to a private native method and returns the result untouched, so lookups,
 * type tests, reference loading and conversions all happen on the managed side. A lazily created
 * list keeps Java objects alive on behalf of the peer.
 */
package bribetra;


public class DotNetDataTypeManager
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvolio.datatypes.IDataTypeManager
{
/** @hide */
	public static final String __md_methods;
	static {
		// Entries follow the pattern name, JNI signature, handler getter, then invoker type and
		// assembly, one per line; the order has to match the native methods declared below only by
		// name and signature.
		__md_methods = 
			"n_BTOTryRenderReference:(Ljava/lang/String;)Ljava/lang/String;:GetBTOTryRenderReference_Ljava_lang_String_Handler:Com.Logos.Datatypes.IDataTypeManagerInvoker, Bindings.SharedResourceDisplay\n" +
			"n_convertToDayOfYearReference:(Lcom/solvolio/datatypes/IYearMonthDayReference;)Lcom/solvolio/datatypes/IDayOfYearReference;:GetConvertToDayOfYearReference_Lcom_solvolio_datatypes_IYearMonthDayReference_Handler:Com.Logos.Datatypes.IDataTypeManagerInvoker, Bindings.SharedResourceDisplay\n" +
			"n_convertToYearMonthDayReference:(Lcom/solvolio/datatypes/IDayOfYearReference;)Lcom/solvolio/datatypes/IYearMonthDayReference;:GetConvertToYearMonthDayReference_Lcom_solvolio_datatypes_IDayOfYearReference_Handler:Com.Logos.Datatypes.IDataTypeManagerInvoker, Bindings.SharedResourceDisplay\n" +
			"n_findDataTypeByAlias:(Ljava/lang/String;)Lcom/solvolio/datatypes/IDataType;:GetFindDataTypeByAlias_Ljava_lang_String_Handler:Com.Logos.Datatypes.IDataTypeManagerInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getDataType:(Ljava/lang/String;)Lcom/solvolio/datatypes/IDataType;:GetGetDataType_Ljava_lang_String_Handler:Com.Logos.Datatypes.IDataTypeManagerInvoker, Bindings.SharedResourceDisplay\n" +
			"n_hasBibleDataType:(Ljava/util/List;)Z:GetHasBibleDataType_Ljava_util_List_Handler:Com.Logos.Datatypes.IDataTypeManagerInvoker, Bindings.SharedResourceDisplay\n" +
			"n_hasGenericDataType:(Ljava/util/List;)Z:GetHasGenericDataType_Ljava_util_List_Handler:Com.Logos.Datatypes.IDataTypeManagerInvoker, Bindings.SharedResourceDisplay\n" +
			"n_hasVersifiedDataType:(Ljava/util/List;)Z:GetHasVersifiedDataType_Ljava_util_List_Handler:Com.Logos.Datatypes.IDataTypeManagerInvoker, Bindings.SharedResourceDisplay\n" +
			"n_isBibleDataType:(Ljava/lang/String;)Z:GetIsBibleDataType_Ljava_lang_String_Handler:Com.Logos.Datatypes.IDataTypeManagerInvoker, Bindings.SharedResourceDisplay\n" +
			"n_isGenericDataType:(Ljava/lang/String;)Z:GetIsGenericDataType_Ljava_lang_String_Handler:Com.Logos.Datatypes.IDataTypeManagerInvoker, Bindings.SharedResourceDisplay\n" +
			"n_isVersifiedDataType:(Ljava/lang/String;)Z:GetIsVersifiedDataType_Ljava_lang_String_Handler:Com.Logos.Datatypes.IDataTypeManagerInvoker, Bindings.SharedResourceDisplay\n" +
			"n_tryLoadReference:(Ljava/lang/String;)Lcom/solvolio/datatypes/IDataTypeReference;:GetTryLoadReference_Ljava_lang_String_Handler:Com.Logos.Datatypes.IDataTypeManagerInvoker, Bindings.SharedResourceDisplay\n" +
			"";
		// Must run before any native call, since it is what links the n_ methods to their managed
		// handlers; the static block guarantees this on first use of the class.
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.DataTypes.DotNetDataTypeManager, Lansavio.ReaderApp.Android", DotNetDataTypeManager.class, __md_methods);
	}
	
	public DotNetDataTypeManager ()
	{
		super ();
		// The class check stops a Java subclass from activating this managed type in place of its
		// own; the empty signature selects a constructor with no parameters.
		if (getClass () == DotNetDataTypeManager.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.DataTypes.DotNetDataTypeManager, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}
	
	/**
	 * Takes a string and returns a string computed by the peer, with no handling on the Java side.
	 */
	public java.lang.String BTOTryRenderReference (java.lang.String p0)
	{
		return n_BTOTryRenderReference (p0);
	}
	
	private native java.lang.String n_BTOTryRenderReference (java.lang.String p0);
	
	/**
	 * This and convertToYearMonthDayReference map between the two reference kinds in opposite
	 * directions, each through its own native call.
	 */
	public com.solvolio.datatypes.IDayOfYearReference convertToDayOfYearReference (com.solvolio.datatypes.IYearMonthDayReference p0)
	{
		return n_convertToDayOfYearReference (p0);
	}
	
	private native com.solvolio.datatypes.IDayOfYearReference n_convertToDayOfYearReference (com.solvolio.datatypes.IYearMonthDayReference p0);
	
	public com.solvolio.datatypes.IYearMonthDayReference convertToYearMonthDayReference (com.solvolio.datatypes.IDayOfYearReference p0)
	{
		return n_convertToYearMonthDayReference (p0);
	}
	
	private native com.solvolio.datatypes.IYearMonthDayReference n_convertToYearMonthDayReference (com.solvolio.datatypes.IDayOfYearReference p0);
	
	/**
	 * Lookup by alias and lookup by name below use separate native entries, so their results may
	 * differ for the same string.
	 */
	public com.solvolio.datatypes.IDataType findDataTypeByAlias (java.lang.String p0)
	{
		return n_findDataTypeByAlias (p0);
	}
	
	private native com.solvolio.datatypes.IDataType n_findDataTypeByAlias (java.lang.String p0);
	
	public com.solvolio.datatypes.IDataType getDataType (java.lang.String p0)
	{
		return n_getDataType (p0);
	}
	
	private native com.solvolio.datatypes.IDataType n_getDataType (java.lang.String p0);
	
	/**
	 * The three has-checks take a raw List and return the peer's boolean; element types are not
	 * checked here.
	 */
	public boolean hasBibleDataType (java.util.List p0)
	{
		return n_hasBibleDataType (p0);
	}
	
	private native boolean n_hasBibleDataType (java.util.List p0);
	
	public boolean hasGenericDataType (java.util.List p0)
	{
		return n_hasGenericDataType (p0);
	}
	
	private native boolean n_hasGenericDataType (java.util.List p0);
	
	public boolean hasVersifiedDataType (java.util.List p0)
	{
		return n_hasVersifiedDataType (p0);
	}
	
	private native boolean n_hasVersifiedDataType (java.util.List p0);
	
	/**
	 * The three is-checks mirror the has-checks but test a single string instead of a list.
	 */
	public boolean isBibleDataType (java.lang.String p0)
	{
		return n_isBibleDataType (p0);
	}
	
	private native boolean n_isBibleDataType (java.lang.String p0);
	
	public boolean isGenericDataType (java.lang.String p0)
	{
		return n_isGenericDataType (p0);
	}
	
	private native boolean n_isGenericDataType (java.lang.String p0);
	
	public boolean isVersifiedDataType (java.lang.String p0)
	{
		return n_isVersifiedDataType (p0);
	}
	
	private native boolean n_isVersifiedDataType (java.lang.String p0);
	
	/**
	 * Returns whatever reference the peer produces for the string, including null, without
	 * wrapping it.
	 */
	public com.solvolio.datatypes.IDataTypeReference tryLoadReference (java.lang.String p0)
	{
		return n_tryLoadReference (p0);
	}
	
	private native com.solvolio.datatypes.IDataTypeReference n_tryLoadReference (java.lang.String p0);
	
	/**
	 * Created on first add and never replaced, so clearing and re-adding reuses the same list.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	/**
	 * Leaves an empty list in place rather than nulling the field; safe to call before any add.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
