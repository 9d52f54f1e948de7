/*
 * Exposes a page reference range whose logic lives in managed .NET code to Java callers through
 * the Mono Android runtime. Loading the class runs the static block, which registers the native
 * methods listed in __md_methods. Construction then activates the managed peer. Each public
 * interface method passes its arguments unchanged to a private native method named with an n_
 * prefix, so every result comes from the managed side. This includes the start and end references,
 * comparisons, intersection tests and rendered text. A reference list keeps Java objects reachable
 * for the peer until it is cleared.
 */
package bribetra;

public class DotNetPageReferenceRange
	extends bribetra.DotNetPageReference
	implements
		mono.android.IGCUserPeer,
		com.solvolio.datatypes.IPageReferenceRange,
		com.solvolio.datatypes.IDataTypeReferenceRange,
		com.solvolio.datatypes.IPageReference,
		com.solvolio.datatypes.IDataTypeReference
{
	/**
	 * Holds one entry per line: a native method name, its JNI signature, and the managed handler
	 * and invoker type that serve it. The final empty string only closes the concatenation.
	 */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_getEndReference:()Lcom/solvolio/datatypes/IDataTypeReference;:GetGetEndReferenceHandler:Com.Logos.Datatypes.IDataTypeReferenceRangeInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getStartReference:()Lcom/solvolio/datatypes/IDataTypeReference;:GetGetStartReferenceHandler:Com.Logos.Datatypes.IDataTypeReferenceRangeInvoker, Bindings.SharedResourceDisplay\n" +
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
		// This runs during class initialization, so the n_ methods are bound before any instance
		// can call them. The first argument names the managed type behind this class.
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.DataTypes.DotNetPageReferenceRange, Lansavio.ReaderApp.Android", DotNetPageReferenceRange.class, __md_methods);
	}


	public DotNetPageReferenceRange ()
	{
		super ();
		// Activation runs only when this exact class is being built. A subclass constructor
		// performs its own activation, so without this check a subclass instance would be
		// activated twice. The empty signature and empty argument array ask for the managed
		// constructor with no parameters.
		if (getClass () == DotNetPageReferenceRange.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.DataTypes.DotNetPageReferenceRange, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The start and end references come from separate native calls, so a caller needing both
	 * crosses into managed code twice.
	 */
	public com.solvolio.datatypes.IDataTypeReference getEndReference ()
	{
		return n_getEndReference ();
	}

	private native com.solvolio.datatypes.IDataTypeReference n_getEndReference ();


	public com.solvolio.datatypes.IDataTypeReference getStartReference ()
	{
		return n_getStartReference ();
	}

	private native com.solvolio.datatypes.IDataTypeReference n_getStartReference ();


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


	public int compareTo (com.solvolio.datatypes.IDataTypeReference p0)
	{
		return n_compareTo (p0);
	}

	private native int n_compareTo (com.solvolio.datatypes.IDataTypeReference p0);


	/**
	 * Both arguments go through unchanged. How the boolean changes the comparison is decided
	 * entirely on the managed side.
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
	 * Created on the first add, so a wrapper that never receives a reference allocates no list.
	 */
	private java.util.ArrayList refList;
	/**
	 * Storing obj in a field of this wrapper keeps it alive for Java garbage collection as long as
	 * the wrapper itself is reachable. The same object added twice is kept as two entries.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Empties the list but keeps the instance for later adds. Does nothing if no reference was
	 * ever added.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
