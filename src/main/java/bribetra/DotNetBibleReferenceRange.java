/*
 * Exposes a Bible reference range to Java callers while all of its behaviour lives in a managed
 * .NET type. When the class loads, the static initializer registers the table of native methods
 * with the runtime. The constructor then binds each new instance to its managed counterpart. Each
 * interface method passes its arguments unchanged to a private native method with the same name
 * prefixed by n_, and returns that method's result as it comes. The only state kept on the Java
 * side is the reference list that the runtime's garbage-collection bridge adds to and clears.
 */
package bribetra;

public class DotNetBibleReferenceRange
	extends bribetra.DotNetBibleReference
	implements
		mono.android.IGCUserPeer,
		com.solvolio.datatypes.IBibleReferenceRange,
		com.solvolio.datatypes.IBibleReference,
		com.solvolio.datatypes.IDataTypeReference,
		com.solvolio.datatypes.IDataTypeReferenceRange
{

	// Native method bindings registered with the Mono runtime
	public static final String __md_methods;
	static {
		// Each newline-terminated entry holds four parts: the native method name, its JNI
		// signature, the managed handler name, and the invoker type with the assembly that
		// declares it. The entries are grouped by the interface they implement, and the trailing
		// empty string only closes the concatenation.
		__md_methods = 
			"n_getBibleDataType:()Lcom/solvolio/datatypes/IBibleDataType;:GetGetBibleDataTypeHandler:Com.Logos.Datatypes.IBibleReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getBibleReferenceAtNextVerse:()Lcom/solvolio/datatypes/IBibleReference;:GetGetBibleReferenceAtNextVerseHandler:Com.Logos.Datatypes.IBibleReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getBibleReferenceAtPreviousVerse:()Lcom/solvolio/datatypes/IBibleReference;:GetGetBibleReferenceAtPreviousVerseHandler:Com.Logos.Datatypes.IBibleReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getBook:()I:GetGetBookHandler:Com.Logos.Datatypes.IBibleReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getChapter:()Ljava/lang/String;:GetGetChapterHandler:Com.Logos.Datatypes.IBibleReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getShortLinkForm:()Ljava/lang/String;:GetGetShortLinkFormHandler:Com.Logos.Datatypes.IBibleReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getVerse:()Ljava/lang/String;:GetGetVerseHandler:Com.Logos.Datatypes.IBibleReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_comparePastEndTo:(Lcom/solvolio/datatypes/IBibleReference;)Ljava/lang/Integer;:GetComparePastEndTo_Lcom_solvolio_datatypes_IBibleReference_Handler:Com.Logos.Datatypes.IBibleReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_convertToBibleDataType:(Lcom/solvolio/datatypes/IBibleDataType;)Lcom/solvolio/datatypes/IBibleReference;:GetConvertToBibleDataType_Lcom_solvolio_datatypes_IBibleDataType_Handler:Com.Logos.Datatypes.IBibleReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getDataType:()Lcom/solvolio/datatypes/IDataType;:GetGetDataTypeHandler:Com.Logos.Datatypes.IDataTypeReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getDataTypeName:()Ljava/lang/String;:GetGetDataTypeNameHandler:Com.Logos.Datatypes.IDataTypeReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_compareTo:(Lcom/solvolio/datatypes/IDataTypeReference;)I:GetCompareTo_Lcom_solvolio_datatypes_IDataTypeReference_Handler:Com.Logos.Datatypes.IDataTypeReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_compareToUnconvertedDataTypeReference:(Lcom/solvolio/datatypes/IDataTypeReference;Z)I:GetCompareToUnconvertedDataTypeReference_Lcom_solvolio_datatypes_IDataTypeReference_ZHandler:Com.Logos.Datatypes.IDataTypeReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_intersectsWithConversion:(Lcom/solvolio/datatypes/IDataTypeReference;)Z:GetIntersectsWithConversion_Lcom_solvolio_datatypes_IDataTypeReference_Handler:Com.Logos.Datatypes.IDataTypeReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_renderCurrentLocalePlainText:()Ljava/lang/String;:GetRenderCurrentLocalePlainTextHandler:Com.Logos.Datatypes.IDataTypeReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_renderCurrentLocalePlainTextMedium:()Ljava/lang/String;:GetRenderCurrentLocalePlainTextMediumHandler:Com.Logos.Datatypes.IDataTypeReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_renderCurrentLocalePlainTextShort:()Ljava/lang/String;:GetRenderCurrentLocalePlainTextShortHandler:Com.Logos.Datatypes.IDataTypeReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_saveToString:()Ljava/lang/String;:GetSaveToStringHandler:Com.Logos.Datatypes.IDataTypeReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getEndReference:()Lcom/solvolio/datatypes/IDataTypeReference;:GetGetEndReferenceHandler:Com.Logos.Datatypes.IDataTypeReferenceRangeInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getStartReference:()Lcom/solvolio/datatypes/IDataTypeReference;:GetGetStartReferenceHandler:Com.Logos.Datatypes.IDataTypeReferenceRangeInvoker, Bindings.SharedResourceDisplay\n" +
			"";
		// The n_ methods below get their implementations through this call, so it has to finish
		// before any of them runs; a native method that was never bound fails with
		// UnsatisfiedLinkError.
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.DataTypes.DotNetBibleReferenceRange, Lansavio.ReaderApp.Android", DotNetBibleReferenceRange.class, __md_methods);
	}


	public DotNetBibleReferenceRange ()
	{
		super ();
		// Activation under this class's managed type name happens only when the runtime class is
		// exactly this one. An instance of a subclass skips it here.
		if (getClass () == DotNetBibleReferenceRange.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.DataTypes.DotNetBibleReferenceRange, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Like every getter below, this reads nothing in Java and asks the managed peer bound in the
	 * constructor, so the value reflects that object's state at the time of the call.
	 */
	public com.solvolio.datatypes.IBibleDataType getBibleDataType ()
	{
		return n_getBibleDataType ();
	}

	private native com.solvolio.datatypes.IBibleDataType n_getBibleDataType ();


	public com.solvolio.datatypes.IBibleReference getBibleReferenceAtNextVerse ()
	{
		return n_getBibleReferenceAtNextVerse ();
	}

	private native com.solvolio.datatypes.IBibleReference n_getBibleReferenceAtNextVerse ();


	public com.solvolio.datatypes.IBibleReference getBibleReferenceAtPreviousVerse ()
	{
		return n_getBibleReferenceAtPreviousVerse ();
	}

	private native com.solvolio.datatypes.IBibleReference n_getBibleReferenceAtPreviousVerse ();


	public int getBook ()
	{
		return n_getBook ();
	}

	private native int n_getBook ();


	public java.lang.String getChapter ()
	{
		return n_getChapter ();
	}

	private native java.lang.String n_getChapter ();


	public java.lang.String getShortLinkForm ()
	{
		return n_getShortLinkForm ();
	}

	private native java.lang.String n_getShortLinkForm ();


	public java.lang.String getVerse ()
	{
		return n_getVerse ();
	}

	private native java.lang.String n_getVerse ();


	/**
	 * Unlike compareTo, this returns a boxed Integer. A caller that unboxes a null result gets a
	 * NullPointerException.
	 */
	public java.lang.Integer comparePastEndTo (com.solvolio.datatypes.IBibleReference p0)
	{
		return n_comparePastEndTo (p0);
	}

	private native java.lang.Integer n_comparePastEndTo (com.solvolio.datatypes.IBibleReference p0);


	/**
	 * The target data type is passed through as is. Any conversion and its result are decided on
	 * the managed side.
	 */
	public com.solvolio.datatypes.IBibleReference convertToBibleDataType (com.solvolio.datatypes.IBibleDataType p0)
	{
		return n_convertToBibleDataType (p0);
	}

	private native com.solvolio.datatypes.IBibleReference n_convertToBibleDataType (com.solvolio.datatypes.IBibleDataType p0);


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
	 * Returns a primitive int, so unlike comparePastEndTo the result can never be null.
	 */
	public int compareTo (com.solvolio.datatypes.IDataTypeReference p0)
	{
		return n_compareTo (p0);
	}

	private native int n_compareTo (com.solvolio.datatypes.IDataTypeReference p0);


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
	 * The end and start bounds are typed as general data-type references, not Bible references. A
	 * caller that needs Bible-specific members has to check the type and cast.
	 */
	public com.solvolio.datatypes.IDataTypeReference getEndReference ()
	{
		return n_getEndReference ();
	}

	private native com.solvolio.datatypes.IDataTypeReference n_getEndReference ();


	/**
	 * Paired with getEndReference. Together the two bounds describe the range that the managed
	 * object holds.
	 */
	public com.solvolio.datatypes.IDataTypeReference getStartReference ()
	{
		return n_getStartReference ();
	}

	private native com.solvolio.datatypes.IDataTypeReference n_getStartReference ();

	/**
	 * Created lazily on the first add, so an instance that is never given a reference holds no
	 * list at all.
	 */
	private java.util.ArrayList refList;
	/**
	 * Appends without checking for duplicates or null. Adding the same object twice keeps two
	 * entries until the next clear.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Does nothing when no list exists yet. Otherwise it empties the list but keeps the list
	 * object for later adds.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
