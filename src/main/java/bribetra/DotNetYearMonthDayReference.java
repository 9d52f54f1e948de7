/*
 * Exposes a year-month-day value to Java code, while every query is answered by a .NET object that
 * the Mono runtime pairs with this instance. Loading the class registers its native method table,
 * and the no-argument constructor creates the paired .NET object. Each public method passes its
 * arguments unchanged to a private native counterpart and returns that result. The date accessors,
 * tomorrow, type lookup, comparison, rendering and saving all run on the .NET side. The refList
 * field and its two methods only keep Java objects reachable for the runtime's garbage collection.
 */
package bribetra;

public class DotNetYearMonthDayReference
	extends DotNetDataTypeReference
	implements
		mono.android.IGCUserPeer,
		com.solvolio.datatypes.IYearMonthDayReference,
		com.solvolio.datatypes.IDataTypeReference
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-ended entry reads native method name, JNI signature, handler getter, then
		// invoker type and assembly. The runtime uses these to bind every n_ method below, so an
		// entry must match its native declaration exactly. The trailing empty string adds nothing.
		__md_methods = 
			"n_getDay:()I:GetGetDayHandler:Com.Logos.Datatypes.IYearMonthDayReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getMonth:()I:GetGetMonthHandler:Com.Logos.Datatypes.IYearMonthDayReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getYear:()I:GetGetYearHandler:Com.Logos.Datatypes.IYearMonthDayReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_tomorrow:()Lcom/solvolio/datatypes/IYearMonthDayReference;:GetTomorrowHandler:Com.Logos.Datatypes.IYearMonthDayReferenceInvoker, Bindings.SharedResourceDisplay\n" +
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
		// Runs once when the class loads, before any instance exists, linking this Java class to
		// the .NET type named in the first argument.
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.DataTypes.DotNetYearMonthDayReference, Lansavio.ReaderApp.Android", DotNetYearMonthDayReference.class, __md_methods);
	}


	public DotNetYearMonthDayReference ()
	{
		super ();
		// The .NET object is created here only when the exact class is being built, so an instance
		// of a subclass skips this call; the empty signature and empty argument array match this
		// no-argument constructor.
		if (getClass () == DotNetYearMonthDayReference.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.DataTypes.DotNetYearMonthDayReference, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	public int getDay ()
	{
		// The value comes straight from the paired .NET object, and no range check is made on the
		// Java side.
		return n_getDay ();
	}

	private native int n_getDay ();


	public int getMonth ()
	{
		return n_getMonth ();
	}

	private native int n_getMonth ();


	public int getYear ()
	{
		return n_getYear ();
	}

	private native int n_getYear ();


	public com.solvolio.datatypes.IYearMonthDayReference tomorrow ()
	{
		// The next day is computed natively and comes back as another IYearMonthDayReference, not
		// as this instance changed in place.
		return n_tomorrow ();
	}

	private native com.solvolio.datatypes.IYearMonthDayReference n_tomorrow ();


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


	public int compareToUnconvertedDataTypeReference (com.solvolio.datatypes.IDataTypeReference p0, boolean p1)
	{
		// Both the other reference and the flag reach the native comparison unchanged, and its int
		// result is returned as is.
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
	 * Holds Java references added by the runtime so those objects stay reachable while this
	 * instance lives; it stays null until the first add.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Created lazily, so an instance that never gets a reference never allocates the list.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Clearing keeps the same list for later adds, and nothing happens if none was ever made.
		if (refList != null)
			refList.clear ();
	}
}
