/*
 * Routes three application session callbacks (activation, deactivation and inactivity) from Java
 * into managed code. The static block registers all three native methods in one table with the
 * Mono runtime, and the constructor creates the managed peer for direct instances. Each public
 * method only forwards its arguments to its native counterpart, and this code imposes no order
 * between the callbacks.
 */
package mono.com.logos.utility.android;

public class OnSessionListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvolio.utility.android.OnSessionListener
{
	public static final String __md_methods;
	static {
		// The table has one newline-terminated entry per native method, and the final empty string
		// only closes the concatenation. Adding a callback therefore means adding both an entry
		// and a matching native method.
		__md_methods = 
			"n_onApplicationActivated:(Landroid/app/Activity;Z)V:GetOnApplicationActivated_Landroid_app_Activity_ZHandler:Com.Logos.Utility.Android.IOnSessionListenerInvoker, Bindings.SharedResourceDisplay\n" +
			"n_onApplicationDeactivated:(Landroid/content/Context;)V:GetOnApplicationDeactivated_Landroid_content_Context_Handler:Com.Logos.Utility.Android.IOnSessionListenerInvoker, Bindings.SharedResourceDisplay\n" +
			"n_onApplicationInactivity:(Landroid/content/Context;)V:GetOnApplicationInactivity_Landroid_content_Context_Handler:Com.Logos.Utility.Android.IOnSessionListenerInvoker, Bindings.SharedResourceDisplay\n" +
			"";
		mono.android.Runtime.register ("Com.Logos.Utility.Android.IOnSessionListenerImplementor, Bindings.SharedResourceDisplay", OnSessionListenerImplementor.class, __md_methods);
	}


	public OnSessionListenerImplementor () { 
		super ();
		if (getClass () == OnSessionListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Logos.Utility.Android.IOnSessionListenerImplementor, Bindings.SharedResourceDisplay", "", this, new java.lang.Object[] {  });
	}


	/**
	 * p1 crosses as a JNI boolean, matching the Z in its registered signature.
	 */
	public void onApplicationActivated (android.app.Activity p0, boolean p1) 
	{
		n_onApplicationActivated (p0, p1);
	}

	private native void n_onApplicationActivated (android.app.Activity p0, boolean p1);


	public void onApplicationDeactivated (android.content.Context p0) 
	{
		n_onApplicationDeactivated (p0);
	}

	private native void n_onApplicationDeactivated (android.content.Context p0);


	public void onApplicationInactivity (android.content.Context p0) 
	{
		n_onApplicationInactivity (p0);
	}

	private native void n_onApplicationInactivity (android.content.Context p0);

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
