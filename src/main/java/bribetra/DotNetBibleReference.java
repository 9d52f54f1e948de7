/*
 * Represents a Bible reference on the Java side, with all logic carried out in the Mono runtime. A
 * static block registers the class and its native method table. The constructor activates the
 * matching runtime peer for this exact class. Each public method is a one-line pass-through to a
 * private native method with the same arguments, covering navigation, book/chapter/verse access,
 * comparison, conversion, rendering and saving. Since no state besides the reference list lives
 * here, two calls return consistent results only as far as the native implementation keeps them
 * so. The list pins objects handed over by the runtime until it is cleared.
 */
package bribetra;

public class DotNetBibleReference
	extends bribetra.DotNetDataTypeReference
	implements
		mono.android.IGCUserPeer,
		com.solvolio.datatypes.IBibleReference,
		com.solvolio.datatypes.IDataTypeReference
{
/** @hide */
	public static final String __md_methods;
	static {
		// The table lists both the Bible-specific methods and the general reference methods. Each
		// entry names the interface type that declares it, so the general entries point at the
		// reference interface rather than the Bible one.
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
			"";
		// This must run before the native methods are reached. The type name passed here must be
		// the same string used by Activate in the constructor.
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.DataTypes.DotNetBibleReference, Lansavio.ReaderApp.Android", DotNetBibleReference.class, __md_methods);
	}


	public DotNetBibleReference ()
	{
		super ();
		// Subclasses skip this call, so only a direct instance of this class is activated with no
		// constructor arguments.
		if (getClass () == DotNetBibleReference.class) {
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.DataTypes.DotNetBibleReference, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
		}
	}


	public com.solvolio.datatypes.IBibleDataType getBibleDataType ()
	{
		return n_getBibleDataType ();
	}

	private native com.solvolio.datatypes.IBibleDataType n_getBibleDataType ();


	public com.solvolio.datatypes.IBibleReference getBibleReferenceAtNextVerse ()
	{
		// This returns a new reference object rather than changing this one. Whether it can be
		// null, for example past the last verse, depends on the native side.
		return n_getBibleReferenceAtNextVerse ();
	}

	private native com.solvolio.datatypes.IBibleReference n_getBibleReferenceAtNextVerse ();


	public com.solvolio.datatypes.IBibleReference getBibleReferenceAtPreviousVerse ()
	{
		// This is the mirror of the next-verse call. Behaviour before the first verse is likewise
		// decided natively.
		return n_getBibleReferenceAtPreviousVerse ();
	}

	private native com.solvolio.datatypes.IBibleReference n_getBibleReferenceAtPreviousVerse ();


	public int getBook ()
	{
		// The book comes back as an int, which fits the book-number lookup on the format-info
		// type.
		return n_getBook ();
	}

	private native int n_getBook ();


	public java.lang.String getChapter ()
	{
		// Chapter and verse come back as strings rather than numbers, so callers should not assume
		// they parse as integers.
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


	public java.lang.Integer comparePastEndTo (com.solvolio.datatypes.IBibleReference p0)
	{
		// The boxed Integer return means the result may be null. Callers must check it before
		// unboxing, or a NullPointerException follows.
		return n_comparePastEndTo (p0);
	}

	private native java.lang.Integer n_comparePastEndTo (com.solvolio.datatypes.IBibleReference p0);


	public com.solvolio.datatypes.IBibleReference convertToBibleDataType (com.solvolio.datatypes.IBibleDataType p0)
	{
		// The target data type is passed through, and the reference is re-expressed in it. This
		// object is left as it is.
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


	public int compareTo (com.solvolio.datatypes.IDataTypeReference p0)
	{
		// Follows the usual compareTo sign convention, negative, zero or positive, as computed by
		// the native side.
		return n_compareTo (p0);
	}

	private native int n_compareTo (com.solvolio.datatypes.IDataTypeReference p0);


	public int compareToUnconvertedDataTypeReference (com.solvolio.datatypes.IDataTypeReference p0, boolean p1)
	{
		// The boolean is passed unchanged to the native comparison, which alone decides what it
		// controls.
		return n_compareToUnconvertedDataTypeReference (p0, p1);
	}

	private native int n_compareToUnconvertedDataTypeReference (com.solvolio.datatypes.IDataTypeReference p0, boolean p1);


	public boolean intersectsWithConversion (com.solvolio.datatypes.IDataTypeReference p0)
	{
		// The other reference is forwarded as given. The native side performs any conversion
		// needed for the intersection test.
		return n_intersectsWithConversion (p0);
	}

	private native boolean n_intersectsWithConversion (com.solvolio.datatypes.IDataTypeReference p0);


	public java.lang.String renderCurrentLocalePlainText ()
	{
		// The three current-locale renderers differ only in the native entry they reach, each
		// giving a different length of text.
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
		// Produces the string form of the reference. It is the counterpart of the format-info
		// parse method, which turns text back into a reference.
		return n_saveToString ();
	}

	private native java.lang.String n_saveToString ();

	/**
	 * Holds strong Java references on behalf of the runtime. It stays null until the first add.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Lazy creation means an instance that is never given a reference allocates no list.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// The null check makes clearing before any add a no-op. After clearing, the list stays
		// allocated and can be added to again.
		if (refList != null)
			refList.clear ();
	}
}
