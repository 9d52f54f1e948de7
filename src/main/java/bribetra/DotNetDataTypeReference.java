/*
 * Acts as the Java-side peer of a managed .NET data-type reference; every public method (equality,
 * hashing, comparison, rendering, saving) forwards to a private native n_ method that the Mono
 * runtime binds to a managed handler. The static initializer registers the method table with the
 * runtime before any instance exists. The constructor activates the managed counterpart only when
 * the runtime class is exactly this one. refList keeps Java objects reachable for the managed side
 * between monodroidAddReference and monodroidClearReferences.
 */
package bribetra;

public abstract class DotNetDataTypeReference
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvolio.datatypes.IDataTypeReference
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-terminated entry reads native name, JNI signature and handler getter,
		// separated by colons, optionally followed by the managed invoker type and assembly; the
		// trailing empty string only closes the concatenation. The equals and hashCode entries
		// carry no invoker part because they override java.lang.Object rather than the interface.
		__md_methods = 
			"n_equals:(Ljava/lang/Object;)Z:GetEquals_Ljava_lang_Object_Handler\n" +
			"n_hashCode:()I:GetGetHashCodeHandler\n" +
			"n_getDataType:()Lcom/solvolio/datatypes/IDataType;:GetGetDataTypeHandler:Com.Logos.Datatypes.IDataTypeReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getDataTypeName:()Ljava/lang/String;:GetGetDataTypeNameHandler:Com.Logos.Datatypes.IDataTypeReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_compareTo:(Lcom/solvolio/datatypes/IDataTypeReference;)I:GetCompareTo_Lcom_solvolio_datatypes_IDataTypeReference_Handler:Com.Logos.Datatypes.IDataTypeReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_compareToUnconvertedDataTypeReference:(Lcom/solvolio/datatypes/IDataTypeReference;Z)I:GetCompareToUnconvertedDataTypeReference_Lcom_solvolio_datatypes_IDataTypeReference_ZHandler:Com.Logos.Datatypes.IDataTypeReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_intersectsWithConversion:(Lcom/solvolio/datatypes/IDataTypeReference;)Z:GetIntersectsWithConversion_Lcom_solvolio_datatypes_IDataTypeReference_Handler:Com.Logos.Datatypes.IDataTypeReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_renderCurrentLocalePlainText:()Ljava/lang/String;:GetRenderCurrentLocalePlainTextHandler:Com.Logos.Datatypes.IDataTypeReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_renderCurrentLocalePlainTextMedium:()Ljava/lang/String;:GetRenderCurrentLocalePlainTextMediumHandler:Com.Logos.Datatypes.IDataTypeReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_renderCurrentLocalePlainTextShort:()Ljava/lang/String;:GetRenderCurrentLocalePlainTextShortHandler:Com.Logos.Datatypes.IDataTypeReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_saveToString:()Ljava/lang/String;:GetSaveToStringHandler:Com.Logos.Datatypes.IDataTypeReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"";
		// Registration runs in the static block so the native methods are bound before any
		// instance call reaches them; the first argument names the managed type and its assembly.
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.DataTypes.DotNetDataTypeReference, Lansavio.ReaderApp.Android", DotNetDataTypeReference.class, __md_methods);
	}

	public DotNetDataTypeReference ()
	{
		super ();
		// A subclass constructor runs this super() first, so the exact-class check keeps this
		// constructor from activating the managed object under this type's name when a subclass is
		// being built.
		if (getClass () == DotNetDataTypeReference.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.DataTypes.DotNetDataTypeReference, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Equality and hashing are both computed by managed code, so the equals/hashCode contract
	 * holds only as far as the two managed handlers agree.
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


	public com.solvolio.datatypes.IDataType getDataType ()
	{
		return n_getDataType ();
	}

	private native com.solvolio.datatypes.IDataType n_getDataType ();


	public java.lang.String getDataTypeName ()
	{
		return n_getDataTypeName ();
	}

	private native java.lang.String n_getDataTypeName ();


	/**
	 * No Java-side null or type check is made on p0; whatever int the managed handler computes is
	 * returned unchanged.
	 */
	public int compareTo (com.solvolio.datatypes.IDataTypeReference p0)
	{
		return n_compareTo (p0);
	}

	private native int n_compareTo (com.solvolio.datatypes.IDataTypeReference p0);


	/**
	 * p1 is passed straight through; its effect on the comparison is decided entirely by the
	 * managed handler.
	 */
	public int compareToUnconvertedDataTypeReference (com.solvolio.datatypes.IDataTypeReference p0, boolean p1)
	{
		return n_compareToUnconvertedDataTypeReference (p0, p1);
	}

	private native int n_compareToUnconvertedDataTypeReference (com.solvolio.datatypes.IDataTypeReference p0, boolean p1);


	public boolean intersectsWithConversion (com.solvolio.datatypes.IDataTypeReference p0)
	{
		return n_intersectsWithConversion (p0);
	}

	private native boolean n_intersectsWithConversion (com.solvolio.datatypes.IDataTypeReference p0);


	public java.lang.String renderCurrentLocalePlainText ()
	{
		return n_renderCurrentLocalePlainText ();
	}

	private native java.lang.String n_renderCurrentLocalePlainText ();


	public java.lang.String renderCurrentLocalePlainTextMedium ()
	{
		return n_renderCurrentLocalePlainTextMedium ();
	}

	private native java.lang.String n_renderCurrentLocalePlainTextMedium ();


	public java.lang.String renderCurrentLocalePlainTextShort ()
	{
		return n_renderCurrentLocalePlainTextShort ();
	}

	private native java.lang.String n_renderCurrentLocalePlainTextShort ();


	public java.lang.String saveToString ()
	{
		return n_saveToString ();
	}

	private native java.lang.String n_saveToString ();

	/**
	 * Created lazily, so instances that never receive a reference allocate no list.
	 */
	private java.util.ArrayList refList;
	/**
	 * Every call appends, so adding the same object twice keeps two entries until the next clear.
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
