/*
 * Exposes a managed morphology reference to Java, serving both IMorphReference and the general
 * IDataTypeReference contract. Each public method passes its arguments unchanged to a private
 * native and returns that native's result, so comparison, intersection, rendering and
 * serialization are all decided on the managed side. The static block binds those natives at class
 * load. The constructor then activates the matching managed object, and refList keeps Java objects
 * alive for the managed side until cleared.
 */
package bribetra;

public class DotNetMorphReference
	extends DotNetDataTypeReference
	implements
		mono.android.IGCUserPeer,
		com.solvolio.datatypes.IMorphReference,
		com.solvolio.datatypes.IDataTypeReference
{
/** @hide */
	public static final String __md_methods;
	static {
		// The first entry is handled through the morph-reference invoker type, and the remaining
		// entries through the general data-type-reference invoker, matching the two interfaces
		// implemented. Every entry corresponds by name and signature to one native declared below.
		__md_methods = 
			"n_getPartOfSpeech:()Lcom/solvolio/datatypes/IMorphPartOfSpeech;:GetGetPartOfSpeechHandler:Com.Logos.Datatypes.IMorphReferenceInvoker, Bindings.SharedResourceDisplay\n" +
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
		// Registration happens before any instance exists, so the wrappers can rely on bound
		// natives.
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.DataTypes.DotNetMorphReference, Lansavio.ReaderApp.Android", DotNetMorphReference.class, __md_methods);
	}


	public DotNetMorphReference ()
	{
		super ();
		// The exact-class check limits activation to DotNetMorphReference itself, leaving
		// subclasses to their own constructors. The empty signature and arguments pick the managed
		// parameterless constructor.
		if (getClass () == DotNetMorphReference.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.DataTypes.DotNetMorphReference, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	public com.solvolio.datatypes.IMorphPartOfSpeech getPartOfSpeech ()
	{
		return n_getPartOfSpeech ();
	}

	private native com.solvolio.datatypes.IMorphPartOfSpeech n_getPartOfSpeech ();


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
	 * The int comes straight from the managed comparison, and no ordering rule is added or checked
	 * in Java.
	 */
	public int compareTo (com.solvolio.datatypes.IDataTypeReference p0)
	{
		return n_compareTo (p0);
	}

	private native int n_compareTo (com.solvolio.datatypes.IDataTypeReference p0);


	/**
	 * Both the other reference and the boolean flag are passed through unchanged, and their
	 * meaning is applied by the managed handler.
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


	/**
	 * This method and the Medium and Short variants below each call their own native, so any
	 * difference in output length comes from the managed side.
	 */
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


	/**
	 * The returned string is produced entirely by the managed handler, and no format is imposed in
	 * Java.
	 */
	public java.lang.String saveToString ()
	{
		return n_saveToString ();
	}

	private native java.lang.String n_saveToString ();

	/**
	 * Null until the first added reference, so peers that never receive one allocate nothing.
	 */
	private java.util.ArrayList refList;
	/**
	 * Holds obj strongly until monodroidClearReferences, and a duplicate add keeps two entries.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Releases every held reference together, and is a no-op when nothing was ever added.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
