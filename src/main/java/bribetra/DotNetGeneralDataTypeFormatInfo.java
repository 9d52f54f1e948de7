/*
 * Java counterpart of a managed general format-info type. Class loading registers an empty native
 * method list, which still binds the class to its managed type. The constructor activates the peer
 * only when this exact class is instantiated, and a list created on the first add keeps objects
 * reachable for the peer.
 */
package bribetra;

public class DotNetGeneralDataTypeFormatInfo
	extends bribetra.DotNetDataTypeFormatInfo
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.DataTypes.DotNetGeneralDataTypeFormatInfo, Lansavio.ReaderApp.Android", DotNetGeneralDataTypeFormatInfo.class, __md_methods);
	}


	public DotNetGeneralDataTypeFormatInfo ()
	{
		super ();
		if (getClass () == DotNetGeneralDataTypeFormatInfo.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.DataTypes.DotNetGeneralDataTypeFormatInfo, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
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
