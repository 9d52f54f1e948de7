/*
 * Java counterpart of a managed general reference that adds no native methods. Loading registers
 * an empty method list so the class still maps to its managed type. The constructor activates the
 * peer only for this exact class, and a lazily created list keeps added objects reachable.
 */
package bribetra;

public class DotNetGeneralReference
	extends bribetra.DotNetDataTypeReference
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.DataTypes.DotNetGeneralReference, Lansavio.ReaderApp.Android", DotNetGeneralReference.class, __md_methods);
	}


	public DotNetGeneralReference ()
	{
		super ();
		if (getClass () == DotNetGeneralReference.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.DataTypes.DotNetGeneralReference, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}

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
