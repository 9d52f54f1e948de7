/*
 * Exposes a day-of-year reference to Java while every query on it is answered by a managed peer
 * reached through native calls. Loading the class registers its native methods with the Mono
 * runtime. The no-argument constructor then activates the managed peer, and each public interface
 * method forwards to a matching private native method. A private list keeps Java objects strongly
 * reachable for the peer until it is cleared.
 */
package bribetra;

public class DotNetDayOfYearReference
	extends bribetra.DotNetDataTypeReference
	implements
		mono.android.IGCUserPeer,
		com.solvolio.datatypes.IDayOfYearReference,
		com.solvolio.datatypes.IDataTypeReference
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry ends in a newline and gives, in order, the native method name, its JNI
		// signature, a handler name, and the invoker type and assembly that supply the managed
		// implementation; the trailing empty string only closes the concatenation.
		__md_methods = 
			"n_getDay:()Ljava/lang/Integer;:GetGetDayHandler:Com.Logos.Datatypes.IDayOfYearReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getMonth:()I:GetGetMonthHandler:Com.Logos.Datatypes.IDayOfYearReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getReading:()Ljava/lang/Integer;:GetGetReadingHandler:Com.Logos.Datatypes.IDayOfYearReferenceInvoker, Bindings.SharedResourceDisplay\n" +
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
		// Runs once at class load, before any instance exists, so every n_ method below is bound
		// to its managed handler before its first call; the first argument names the managed type
		// this Java class stands for.
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.DataTypes.DotNetDayOfYearReference, Lansavio.ReaderApp.Android", DotNetDayOfYearReference.class, __md_methods);
	}


	public DotNetDayOfYearReference ()
	{
		super ();
		// The exact-class test means only the most-derived constructor activates the peer. For
		// example, during new DotNetDayOfYearReferenceRange() this test fails inside super(), and
		// the subclass constructor activates with its own type name. The empty signature and empty
		// argument array select the managed no-argument constructor.
		if (getClass () == DotNetDayOfYearReference.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.DataTypes.DotNetDayOfYearReference, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The boxed Integer return type permits null here, unlike getMonth, which returns a primitive
	 * int.
	 */
	public java.lang.Integer getDay ()
	{
		return n_getDay ();
	}

	private native java.lang.Integer n_getDay ();


	public int getMonth ()
	{
		return n_getMonth ();
	}

	private native int n_getMonth ();


	public java.lang.Integer getReading ()
	{
		return n_getReading ();
	}

	private native java.lang.Integer n_getReading ();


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
	 * Both arguments go to the managed side unchanged; the effect of the flag is decided there.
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
	 * Created lazily on the first add, so an instance that never holds references allocates no
	 * list.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Does nothing while the list is still null. Otherwise it drops the held references but keeps
	 * the list for reuse.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
