/*
 * Notes sync service whose two methods, a sync-status query and an anchor update, are answered
 * entirely by managed code. Each public method calls its native counterpart, which the static
 * block registers, and returns the result unchanged.
 */
package weltanex;

public class NotesToolSyncService
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvolio.notestool.INotesToolSyncService
{
/** @hide */
	public static final String __md_methods;
	static {
		// The Z return in the isSyncing signature is a Java boolean, so the managed handler's
		// result arrives as true or false.
		__md_methods = 
			"n_isSyncing:()Z:GetIsSyncingHandler:Com.Logos.Notestool.INotesToolSyncServiceInvoker, Bindings.CommonLogos\n" +
			"n_updateAnchors:()V:GetUpdateAnchorsHandler:Com.Logos.Notestool.INotesToolSyncServiceInvoker, Bindings.CommonLogos\n" +
			"";
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.NotesTool.NotesToolSyncService, Lansavio.ReaderApp.Android", NotesToolSyncService.class, __md_methods);
	}


	public NotesToolSyncService ()
	{
		super ();
		if (getClass () == NotesToolSyncService.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.NotesTool.NotesToolSyncService, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	public boolean isSyncing ()
	{
		return n_isSyncing ();
	}

	private native boolean n_isSyncing ();


	public void updateAnchors ()
	{
		n_updateAnchors ();
	}

	private native void n_updateAnchors ();

	/**
	 * Null until the first reference is added, so clearing before then does nothing.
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
