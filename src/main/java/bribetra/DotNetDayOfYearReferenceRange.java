/*
 * Extends the day-of-year reference with the start and end references of a range, again answered
 * entirely by a managed peer. Class loading registers this class's own native methods under its
 * own managed type name. Because the parent's n_ methods are private, this class redeclares every
 * one of them and lists them again next to getStartReference and getEndReference. Only this
 * constructor activates the peer when the exact class is built, and the class keeps its own list
 * of objects held for the peer.
 */
package bribetra;

public class DotNetDayOfYearReferenceRange
	extends bribetra.DotNetDayOfYearReference
	implements
		mono.android.IGCUserPeer,
		com.solvolio.datatypes.IDayOfYearReferenceRange,
		com.solvolio.datatypes.IDataTypeReferenceRange,
		com.solvolio.datatypes.IDayOfYearReference,
		com.solvolio.datatypes.IDataTypeReference
{
/** @hide */
	public static final String __md_methods;
	static {
		// The first two entries are the range accessors. The remaining entries repeat the parent's
		// list one for one so that the natives redeclared in this class are bound as well.
		__md_methods = 
			"n_getEndReference:()Lcom/solvolio/datatypes/IDataTypeReference;:GetGetEndReferenceHandler:Com.Logos.Datatypes.IDataTypeReferenceRangeInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getStartReference:()Lcom/solvolio/datatypes/IDataTypeReference;:GetGetStartReferenceHandler:Com.Logos.Datatypes.IDataTypeReferenceRangeInvoker, Bindings.SharedResourceDisplay\n" +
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
		// Registration is keyed to this class, so the parent's registration does not bind the
		// private natives declared here.
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.DataTypes.DotNetDayOfYearReferenceRange, Lansavio.ReaderApp.Android", DotNetDayOfYearReferenceRange.class, __md_methods);
	}


	public DotNetDayOfYearReferenceRange ()
	{
		super ();
		// For a plain range, super() skips activation because getClass() differs from the parent
		// class, so activation happens here exactly once. A further subclass would skip this step
		// too and activate in its own constructor.
		if (getClass () == DotNetDayOfYearReferenceRange.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.DataTypes.DotNetDayOfYearReferenceRange, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The result is typed as the general reference interface, not as a day-of-year reference.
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


	/**
	 * Overrides the parent's getDay so the call reaches this class's registered native rather than
	 * the parent's private one. As there, the boxed Integer permits null.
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
	 * Forwards the same way as in the parent: both arguments reach the managed side unchanged.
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
	 * Separate from the parent's private refList. Since both reference methods here override the
	 * parent's, a range instance keeps its held objects only in this list, which is created on the
	 * first add.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Does nothing until something has been added; clearing keeps the list itself.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
