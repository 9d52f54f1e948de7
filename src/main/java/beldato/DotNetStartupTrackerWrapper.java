/*
 * Java peer that makes a .NET object usable wherever a StartupTracker is expected, by forwarding
 * each interface call to a private native method. The static block registers the class and its
 * method table with the Mono runtime when the class loads. The constructor then binds the instance
 * to its managed counterpart. monodroidAddReference and monodroidClearReferences keep a list of
 * objects reachable from this peer.
 */
package beldato;


public class DotNetStartupTrackerWrapper
	implements
		mono.android.IGCUserPeer,
		com.solvolio.commonlogos.tracking.StartupTracker
{
	public static final String __md_methods;
	static {
		// Each newline-ended entry maps a native method name and its JNI signature to a handler on
		// the managed invoker type; the trailing empty string only closes the concatenation.
		__md_methods = 
			"n_getInitialView:()Ljava/lang/String;:GetGetInitialViewHandler:Com.Logos.Commonlogos.Tracking.IStartupTrackerInvoker, Bindings.SharedResourceDisplay\n" +
			"n_setInitialView:(Ljava/lang/String;)V:GetSetInitialView_Ljava_lang_String_Handler:Com.Logos.Commonlogos.Tracking.IStartupTrackerInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getIsTimerRunning:()Z:GetGetIsTimerRunningHandler:Com.Logos.Commonlogos.Tracking.IStartupTrackerInvoker, Bindings.SharedResourceDisplay\n" +
			"n_getRestoredState:()Z:GetGetRestoredStateHandler:Com.Logos.Commonlogos.Tracking.IStartupTrackerInvoker, Bindings.SharedResourceDisplay\n" +
			"n_setRestoredState:(Z)V:GetSetRestoredState_ZHandler:Com.Logos.Commonlogos.Tracking.IStartupTrackerInvoker, Bindings.SharedResourceDisplay\n" +
			"n_startTimer:()V:GetStartTimerHandler:Com.Logos.Commonlogos.Tracking.IStartupTrackerInvoker, Bindings.SharedResourceDisplay\n" +
			"n_stopTimer:()Ljava/lang/Long;:GetStopTimerHandler:Com.Logos.Commonlogos.Tracking.IStartupTrackerInvoker, Bindings.SharedResourceDisplay\n" +
			"";
		// Runs at class load, so the natives are bound before any instance can call them.
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.Tracking.DotNetStartupTrackerWrapper, Lansavio.ReaderApp.Android", DotNetStartupTrackerWrapper.class, __md_methods);
	}


	public DotNetStartupTrackerWrapper ()
	{
		super ();
		// Only an exact instance of this class is activated here, with an empty signature and no
		// arguments; subclasses skip this call.
		if (getClass () == DotNetStartupTrackerWrapper.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.Tracking.DotNetStartupTrackerWrapper, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	public java.lang.String getInitialView ()
	{
		return n_getInitialView ();
	}

	private native java.lang.String n_getInitialView ();


	public void setInitialView (java.lang.String p0)
	{
		n_setInitialView (p0);
	}

	private native void n_setInitialView (java.lang.String p0);


	public boolean getIsTimerRunning ()
	{
		return n_getIsTimerRunning ();
	}

	private native boolean n_getIsTimerRunning ();


	public boolean getRestoredState ()
	{
		return n_getRestoredState ();
	}

	private native boolean n_getRestoredState ();


	public void setRestoredState (boolean p0)
	{
		n_setRestoredState (p0);
	}

	private native void n_setRestoredState (boolean p0);


	public void startTimer ()
	{
		n_startTimer ();
	}

	private native void n_startTimer ();


	/**
	 * The boxed Long lets the native side pass back null as well as a value.
	 */
	public java.lang.Long stopTimer ()
	{
		return n_stopTimer ();
	}

	private native java.lang.Long n_stopTimer ();

	/**
	 * Created on the first add; holds references so those objects stay reachable until cleared.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Does nothing if nothing was ever added; clearing keeps the list for later adds.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
