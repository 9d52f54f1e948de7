/*
 * Declares an Android BroadcastReceiver whose handling is done by a managed nested type through
 * the Mono for Android runtime. The static block registers the class and its single native method
 * when the class loads; the no-argument constructor, which Android uses to instantiate receivers,
 * activates the managed peer; and onReceive hands the Context and Intent unchanged to the native
 * n_onReceive. A lazily created list keeps added references reachable until cleared.
 */
package soldavia;

public class AuthenticationManagerSync_NativeBroadcastReceiver
	extends android.content.BroadcastReceiver
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// This entry lists name, JNI signature and handler, with no invoker type after them.
		__md_methods = 
			"n_onReceive:(Landroid/content/Context;Landroid/content/Intent;)V:GetOnReceive_Landroid_content_Context_Landroid_content_Intent_Handler\n" +
			"";
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.Authentication.AuthenticationManagerSync+NativeBroadcastReceiver, Lansavio.ReaderApp.Android", AuthenticationManagerSync_NativeBroadcastReceiver.class, __md_methods);
	}


	public AuthenticationManagerSync_NativeBroadcastReceiver ()
	{
		super ();
		// The check keeps a subclass from activating this managed type.
		if (getClass () == AuthenticationManagerSync_NativeBroadcastReceiver.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.Authentication.AuthenticationManagerSync+NativeBroadcastReceiver, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	public void onReceive (android.content.Context p0, android.content.Intent p1)
	{
		n_onReceive (p0, p1);
	}

	private native void n_onReceive (android.content.Context p0, android.content.Intent p1);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Clearing keeps the list object for reuse and drops only its contents.
		if (refList != null)
			refList.clear ();
	}
}
