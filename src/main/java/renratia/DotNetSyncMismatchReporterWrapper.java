/*
 * Implements the Java mismatch reporter interface by passing every call to managed code.
 * beginScopedReporting takes one string and returns the Closeable the managed side produces.
 * onMismatch forwards two strings and returns nothing. Class initialisation runs the static block,
 * so both natives are registered before either can be called.
 */
package renratia;

public class DotNetSyncMismatchReporterWrapper
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvolio.sync.client.ISyncMismatchReporter
{
/** @hide */
	public static final String __md_methods;
	static {
		// The last field on each entry names the interface invoker type whose handler dispatches
		// the call. The JNI signature (Ljava/lang/String;Ljava/lang/String;)V reads as two strings
		// in and void out.
		__md_methods = 
			"n_beginScopedReporting:(Ljava/lang/String;)Ljava/io/Closeable;:GetBeginScopedReporting_Ljava_lang_String_Handler:Com.Logos.Sync.Client.ISyncMismatchReporterInvoker, Bindings.CommonLogos\n" +
			"n_onMismatch:(Ljava/lang/String;Ljava/lang/String;)V:GetOnMismatch_Ljava_lang_String_Ljava_lang_String_Handler:Com.Logos.Sync.Client.ISyncMismatchReporterInvoker, Bindings.CommonLogos\n" +
			"";
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.Sync.DotNetSyncMismatchReporterWrapper, Lansavio.ReaderApp.Android", DotNetSyncMismatchReporterWrapper.class, __md_methods);
	}


	public DotNetSyncMismatchReporterWrapper ()
	{
		super ();
		if (getClass () == DotNetSyncMismatchReporterWrapper.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.Sync.DotNetSyncMismatchReporterWrapper, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	public java.io.Closeable beginScopedReporting (java.lang.String p0)
	{
		return n_beginScopedReporting (p0);
	}

	private native java.io.Closeable n_beginScopedReporting (java.lang.String p0);


	public void onMismatch (java.lang.String p0, java.lang.String p1)
	{
		n_onMismatch (p0, p1);
	}

	private native void n_onMismatch (java.lang.String p0, java.lang.String p1);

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
