/*
 * Java counterpart of a managed general data type that declares no methods of its own. Loading the
 * class registers an empty method list, which still maps the class to its managed type. The
 * constructor activates the peer only for this exact class, and a lazily created list holds
 * references for the peer.
 */
package bribetra;

public class DotNetGeneralDataType
	extends bribetra.DotNetDataType
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.DataTypes.DotNetGeneralDataType, Lansavio.ReaderApp.Android", DotNetGeneralDataType.class, __md_methods);
	}


	public DotNetGeneralDataType ()
	{
		super ();
		if (getClass () == DotNetGeneralDataType.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.DataTypes.DotNetGeneralDataType, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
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
