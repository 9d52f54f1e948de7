/*
 * Exposes a managed page reference to Java through the page reference and general data type
 * reference interfaces. The static block registers the native method table, and the constructor
 * activates the managed peer for this exact class. The public comparison, rendering and saving
 * methods are thin forwards to native counterparts, so their results come entirely from the
 * managed object. As in the page data type class, a list keeps Java objects alive for the peer.
 */
package bribetra;


public class DotNetPageReference
	extends bribetra.DotNetDataTypeReference
	implements
		mono.android.IGCUserPeer,
		com.solvolio.datatypes.IPageReference,
		com.solvolio.datatypes.IDataTypeReference
{
	/**
	 * Nine entries, one per native method below, each in the form name:JNI
	 * signature:handler:invoker type, one per line.
	 */
	public static final String __md_methods;
	static {
		__md_methods = 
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
		// Binds the table to this class during class initialization, before the constructor or any
		// native call can run.
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.DataTypes.DotNetPageReference, Lansavio.ReaderApp.Android", DotNetPageReference.class, __md_methods);
	}


	public DotNetPageReference ()
	{
		super ();
		// Subclasses skip this call so that a managed peer of the wrong type is not created for
		// them.
		if (getClass () == DotNetPageReference.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.DataTypes.DotNetPageReference, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}

	private native com.solvolio.datatypes.IDataType n_getDataType ();

	public com.solvolio.datatypes.IDataType getDataType ()
	{
		return n_getDataType ();
	}

	private native java.lang.String n_getDataTypeName ();

	public java.lang.String getDataTypeName ()
	{
		return n_getDataTypeName ();
	}

	private native int n_compareTo (com.solvolio.datatypes.IDataTypeReference p0);

	/**
	 * The int comes straight from the managed side; no Java-side normalization to -1, 0 or 1 is
	 * applied.
	 */
	public int compareTo (com.solvolio.datatypes.IDataTypeReference p0)
	{
		return n_compareTo (p0);
	}

	private native int n_compareToUnconvertedDataTypeReference (com.solvolio.datatypes.IDataTypeReference p0, boolean p1);

	/**
	 * The boolean flag is passed through unchanged; its meaning is defined by the managed
	 * implementation.
	 */
	public int compareToUnconvertedDataTypeReference (com.solvolio.datatypes.IDataTypeReference p0, boolean p1)
	{
		return n_compareToUnconvertedDataTypeReference (p0, p1);
	}

	private native boolean n_intersectsWithConversion (com.solvolio.datatypes.IDataTypeReference p0);

	public boolean intersectsWithConversion (com.solvolio.datatypes.IDataTypeReference p0)
	{
		return n_intersectsWithConversion (p0);
	}

	private native java.lang.String n_renderCurrentLocalePlainText ();

	public java.lang.String renderCurrentLocalePlainText ()
	{
		return n_renderCurrentLocalePlainText ();
	}

	private native java.lang.String n_renderCurrentLocalePlainTextMedium ();

	public java.lang.String renderCurrentLocalePlainTextMedium ()
	{
		return n_renderCurrentLocalePlainTextMedium ();
	}

	private native java.lang.String n_renderCurrentLocalePlainTextShort ();

	public java.lang.String renderCurrentLocalePlainTextShort ()
	{
		return n_renderCurrentLocalePlainTextShort ();
	}

	private native java.lang.String n_saveToString ();

	/**
	 * Returns whatever string the managed object produces, with no Java-side caching, so each call
	 * crosses into managed code again.
	 */
	public java.lang.String saveToString ()
	{
		return n_saveToString ();
	}

	/**
	 * Created on first add and kept afterwards; clearing empties it but does not release the list.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
