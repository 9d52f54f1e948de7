/*
 * Milestone cache whose single cache method is a pass-through. The two strings, two ints and list
 * go to a managed handler in the same order, and nothing comes back. The static block registers
 * that handler before any call.
 */
package weltanex;

public class PlatformMilestoneCache
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvolio.notestool.INotesToolMilestoneCache
{
/** @hide */
	public static final String __md_methods;
	static {
		// The signature (Ljava/lang/String;Ljava/lang/String;IILjava/util/List;)V reads as String,
		// String, int, int, List returning void. Changing the Java parameters therefore requires
		// changing this string too.
		__md_methods = 
			"n_cache:(Ljava/lang/String;Ljava/lang/String;IILjava/util/List;)V:GetCache_Ljava_lang_String_Ljava_lang_String_IILjava_util_List_Handler:Com.Logos.Notestool.INotesToolMilestoneCacheInvoker, Bindings.CommonLogos\n" +
			"";
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.NotesTool.PlatformMilestoneCache, Lansavio.ReaderApp.Android", PlatformMilestoneCache.class, __md_methods);
	}


	public PlatformMilestoneCache ()
	{
		super ();
		if (getClass () == PlatformMilestoneCache.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.NotesTool.PlatformMilestoneCache, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	public void cache (java.lang.String p0, java.lang.String p1, int p2, int p3, java.util.List p4)
	{
		n_cache (p0, p1, p2, p3, p4);
	}

	private native void n_cache (java.lang.String p0, java.lang.String p1, int p2, int p3, java.util.List p4);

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
