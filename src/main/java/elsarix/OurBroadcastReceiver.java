/*
 * Forwards every broadcast delivered to this receiver to a managed handler via the native
 * n_onReceive, passing the Context and Intent unchanged. Registration in the static block
 * completes before the first onReceive, because class initialization always runs before the
 * constructor.
 */
package elsarix;

public class OurBroadcastReceiver
	extends android.content.BroadcastReceiver
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onReceive:(Landroid/content/Context;Landroid/content/Intent;)V:GetOnReceive_Landroid_content_Context_Landroid_content_Intent_Handler\n" +
			"";
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.Utility.OurBroadcastReceiver, Lansavio.ReaderApp.Android", OurBroadcastReceiver.class, __md_methods);
	}


	public OurBroadcastReceiver ()
	{
		super ();
		if (getClass () == OurBroadcastReceiver.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.Utility.OurBroadcastReceiver, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	public void onReceive (android.content.Context p0, android.content.Intent p1)
	{
		n_onReceive (p0, p1);
	}

	private native void n_onReceive (android.content.Context p0, android.content.Intent p1);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on first use, so a receiver that never receives a reference
		// allocates nothing; a later clear keeps the emptied list for reuse.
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
