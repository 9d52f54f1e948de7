/*
 * Gives Java code a named, titled group of Bible references that can be marked hidden, with each
 * answer supplied by a paired .NET object. The class registers its native table when it loads, and
 * its constructor creates the .NET side. Each getter returns its native counterpart's result
 * unchanged, and refList keeps runtime-supplied objects reachable.
 */
package bribetra;

public class NamedBibleReferenceRangeData
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvolio.datatypes.INamedBibleReferenceRangeData
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry gives the native name, JNI signature, handler getter and invoker, which bind
		// the matching n_ declaration below.
		__md_methods = 
			"n_isHidden:()Z:GetIsHiddenHandler:Com.Logos.Datatypes.INamedBibleReferenceRangeDataInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getName:()Ljava/lang/String;:GetGetNameHandler:Com.Logos.Datatypes.INamedBibleReferenceRangeDataInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getTitle:()Ljava/lang/String;:GetGetTitleHandler:Com.Logos.Datatypes.INamedBibleReferenceRangeDataInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getReferences:()[Lcom/solvolio/datatypes/IBibleReference;:GetGetReferencesHandler:Com.Logos.Datatypes.INamedBibleReferenceRangeDataInvoker, Bindings.SharedResourceDisplay\n" +
			"";
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.DataTypes.NamedBibleReferenceRangeData, Lansavio.ReaderApp.Android", NamedBibleReferenceRangeData.class, __md_methods);
	}


	public NamedBibleReferenceRangeData ()
	{
		super ();
		// Only an exact instance of this class activates its .NET object here; subclasses skip the
		// call.
		if (getClass () == NamedBibleReferenceRangeData.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.DataTypes.NamedBibleReferenceRangeData, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	public boolean isHidden ()
	{
		return n_isHidden ();
	}

	private native boolean n_isHidden ();


	public java.lang.String getName ()
	{
		return n_getName ();
	}

	private native java.lang.String n_getName ();


	public java.lang.String getTitle ()
	{
		return n_getTitle ();
	}

	private native java.lang.String n_getTitle ();


	public com.solvolio.datatypes.IBibleReference[] getReferences ()
	{
		// The returned array comes straight from the native call, with no copy made on the Java
		// side.
		return n_getReferences ();
	}

	private native com.solvolio.datatypes.IBibleReference[] n_getReferences ();

	/**
	 * Stays null until the first reference is added, and clearing empties the list without
	 * discarding it.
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
