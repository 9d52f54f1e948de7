/*
 * Exposes a start and end reference pair to Java by forwarding both getters to native methods that
 * the Mono runtime binds to a managed type when the class loads, so registration in the static
 * block precedes any getter call.
 */
package bribetra;

import java.util.ArrayList;

public class DotNetGeneralReferenceRange
	extends bribetra.DotNetDataTypeReference
	implements
		mono.android.IGCUserPeer,
		com.solvolio.datatypes.IDataTypeReferenceRange
{
	/** @hide */
	public static final String __md_methods;
	static {
		// Each entry holds the native method name, JNI signature, handler getter and managed type,
		// separated by colons, and ends with a newline.
		__md_methods = 
			"n_getEndReference:()Lcom/solvolio/datatypes/IDataTypeReference;:GetGetEndReferenceHandler:Com.Logos.Datatypes.IDataTypeReferenceRangeInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getStartReference:()Lcom/solvolio/datatypes/IDataTypeReference;:GetGetStartReferenceHandler:Com.Logos.Datatypes.IDataTypeReferenceRangeInvoker, Bindings.SharedResourceDisplay\n" +
			"";
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.DataTypes.DotNetGeneralReferenceRange, Lansavio.ReaderApp.Android", DotNetGeneralReferenceRange.class, __md_methods);
	}


	public DotNetGeneralReferenceRange ()
	{
		super ();
		// Activation runs only for this exact class, so building a subclass does not activate this
		// managed type here.
		if (getClass () == DotNetGeneralReferenceRange.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.DataTypes.DotNetGeneralReferenceRange, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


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

	private ArrayList refList;
	/**
	 * Keeps Java objects reachable on behalf of the managed peer; the list is created on first
	 * add.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
