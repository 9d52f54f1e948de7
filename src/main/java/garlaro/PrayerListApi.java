/*
 * Implements IPrayerListApi as a Java peer whose work is done by a managed type through the Mono
 * for Android runtime. The static block registers the class with its native method table, the
 * constructor activates the managed peer, and getPrayerLists forwards to the native
 * n_getPrayerLists. monodroidAddReference keeps objects reachable from Java until
 * monodroidClearReferences empties the list.
 */
package garlaro;

public class PrayerListApi
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.lansavio.homepageprayerlistapi.IPrayerListApi
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_getPrayerLists:()Ljava/util/List;:GetGetPrayerListsHandler:Com.Lansavio.Homepageprayerlistapi.IPrayerListApiInvoker, Bindings.CommonLogos\n" +
			"";
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.Prayers.PrayerListApi, Lansavio.ReaderApp.Android", PrayerListApi.class, __md_methods);
	}


	public PrayerListApi ()
	{
		super ();
		// Subclasses skip this activation.
		if (getClass () == PrayerListApi.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.Prayers.PrayerListApi, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	public java.util.List getPrayerLists ()
	{
		return n_getPrayerLists ();
	}

	private native java.util.List n_getPrayerLists ();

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
