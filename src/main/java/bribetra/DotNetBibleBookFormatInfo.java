/*
 * Exposes a managed .NET object to Java as an IBibleBookFormatInfo. The static block registers the
 * two native title getters with the Mono runtime, the constructors pair each Java instance with a
 * managed peer, and each getter forwards to that peer.
 */
package bribetra;

public class DotNetBibleBookFormatInfo
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvolio.datatypes.IBibleBookFormatInfo
{
	public static final String __md_methods;
	static {
		// Each line gives a Java method name, its JNI signature, the managed handler getter and
		// the managed type that holds it; the trailing empty string only closes the concatenation.
		__md_methods = 
			"n_getLongTitle:()Ljava/lang/String;:GetGetLongTitleHandler:Com.Logos.Datatypes.IBibleBookFormatInfoInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getShortTitle:()Ljava/lang/String;:GetGetShortTitleHandler:Com.Logos.Datatypes.IBibleBookFormatInfoInvoker, Bindings.SharedResourceDisplay\n" +
			"";
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.DataTypes.DotNetBibleBookFormatInfo, Lansavio.ReaderApp.Android", DotNetBibleBookFormatInfo.class, __md_methods);
	}


	public DotNetBibleBookFormatInfo ()
	{
		super ();
		// Only the exact class activates a managed peer here, which leaves a subclass to activate
		// its own, so one object never gets two peers.
		if (getClass () == DotNetBibleBookFormatInfo.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.DataTypes.DotNetBibleBookFormatInfo, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	public DotNetBibleBookFormatInfo (java.lang.String p0, java.lang.String p1)
	{
		super ();
		// The colon-separated type list names one managed string type per argument, in the same
		// order as p0 and p1.
		if (getClass () == DotNetBibleBookFormatInfo.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.DataTypes.DotNetBibleBookFormatInfo, Lansavio.ReaderApp.Android", "System.String, mscorlib:System.String, mscorlib", this, new java.lang.Object[] { p0, p1 });
	}


	public java.lang.String getLongTitle ()
	{
		return n_getLongTitle ();
	}

	private native java.lang.String n_getLongTitle ();


	public java.lang.String getShortTitle ()
	{
		return n_getShortTitle ();
	}

	private native java.lang.String n_getShortTitle ();

	/**
	 * Holds Java references for the runtime's garbage-collection bridge; it is created on the
	 * first add, and clearing keeps the list object.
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
