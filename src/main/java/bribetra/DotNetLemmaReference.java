/*
 * Presents a lemma reference to Java: its language and text, its data type, ordering against other
 * references, intersection checks and several text renderings, each delegated to a native method
 * implemented on the managed side. The static block registers all eleven native methods with the
 * Mono runtime at class load, before any call can reach them. The constructor activates the
 * managed peer for this exact class, and the two monodroid methods manage the list that keeps Java
 * objects reachable for that peer.
 */
package bribetra;

import java.util.ArrayList;

public class DotNetLemmaReference
	extends bribetra.DotNetDataTypeReference
	implements
		mono.android.IGCUserPeer,
		com.solvolio.datatypes.ILemmaReference,
		com.solvolio.datatypes.IDataTypeReference
{
	/** @hide */
	public static final String __md_methods;
	static {
		// The first two entries point at the lemma reference invoker and the other nine at the
		// general reference invoker, matching the two interfaces this class implements.
		__md_methods = 
			"n_getLanguage:()Ljava/lang/String;:GetGetLanguageHandler:Com.Logos.Datatypes.ILemmaReferenceInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getText:()Ljava/lang/String;:GetGetTextHandler:Com.Logos.Datatypes.ILemmaReferenceInvoker, Bindings.SharedResourceDisplay\n" +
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
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.DataTypes.DotNetLemmaReference, Lansavio.ReaderApp.Android", DotNetLemmaReference.class, __md_methods);
	}


	public DotNetLemmaReference ()
	{
		super ();
		// Subclass instances skip this call, so they are not activated as this managed type here.
		if (getClass () == DotNetLemmaReference.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.DataTypes.DotNetLemmaReference, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	public java.lang.String getLanguage ()
	{
		return n_getLanguage ();
	}

	private native java.lang.String n_getLanguage ();


	public java.lang.String getText ()
	{
		return n_getText ();
	}

	private native java.lang.String n_getText ();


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
	 * The int result is returned just as the managed comparison computes it, and the argument is
	 * forwarded with no null check on the Java side.
	 */
	public int compareTo (com.solvolio.datatypes.IDataTypeReference p0)
	{
		return n_compareTo (p0);
	}

	private native int n_compareTo (com.solvolio.datatypes.IDataTypeReference p0);


	/**
	 * Both arguments are forwarded in order, and the table's JNI signature, ending in Z)I, must
	 * match this reference-plus-boolean parameter list or the binding fails.
	 */
	public int compareToUnconvertedDataTypeReference (com.solvolio.datatypes.IDataTypeReference p0, boolean p1)
	{
		return n_compareToUnconvertedDataTypeReference (p0, p1);
	}

	private native int n_compareToUnconvertedDataTypeReference (com.solvolio.datatypes.IDataTypeReference p0, boolean p1);


	/**
	 * Forwards the other reference unchanged and returns the managed result; nothing is computed
	 * on the Java side.
	 */
	public boolean intersectsWithConversion (com.solvolio.datatypes.IDataTypeReference p0)
	{
		return n_intersectsWithConversion (p0);
	}

	private native boolean n_intersectsWithConversion (com.solvolio.datatypes.IDataTypeReference p0);


	/**
	 * The three render methods differ only in which native method they call, so the plain, medium
	 * and short forms all come from the managed side.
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
	 * Returns the managed side's string form without change.
	 */
	public java.lang.String saveToString ()
	{
		return n_saveToString ();
	}

	private native java.lang.String n_saveToString ();

	private ArrayList refList;
	/**
	 * Created on first use, so a reference that never gets a peer request holds no list; each call
	 * appends, even for an object already present.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new ArrayList ();
		refList.add (obj);
	}

	/**
	 * Empties but keeps the list, so later adds reuse it; before any add it is a no-op.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
