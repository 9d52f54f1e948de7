/*
 * Presents a clipping whose data lives in a managed object as a ClippingBase, so Java code can
 * read and store it through the base type. Each public method passes its arguments straight to a
 * native counterpart and returns whatever the managed side gives back. The static block builds the
 * method table and registers it, and that happens during class initialization, before any native
 * call. The constructor then binds the managed instance, and refList holds Java objects that stay
 * reachable while this object holds them.
 */
package obralia;

public class DotNetClippingWrapper
	extends com.solvolio.commonlogos.clippings.ClippingBase
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-terminated entry gives a native method name, its JNI signature and the
		// managed handler name, separated by colons; for example, ()J marks getClippingId as
		// taking nothing and returning a long.
		__md_methods = 
			"n_getClippingId:()J:GetGetClippingIdHandler\n" +
			"n_getResourceId:()Ljava/lang/String;:GetGetResourceIdHandler\n" +
			"n_getStartPosition:()Ljava/lang/String;:GetGetStartPositionHandler\n" +
			"n_getEndPosition:()Ljava/lang/String;:GetGetEndPositionHandler\n" +
			"n_getCreatedAtDate:()Ljava/lang/String;:GetGetCreatedAtDateHandler\n" +
			"n_serializeRichTextTitle:()Ljava/lang/String;:GetSerializeRichTextTitleHandler\n" +
			"n_saveSerializedRichTextTitle:(Ljava/lang/String;)V:GetSaveSerializedRichTextTitle_Ljava_lang_String_Handler\n" +
			"n_serializeRichTextContent:()Ljava/lang/String;:GetSerializeRichTextContentHandler\n" +
			"n_saveSerializedRichTextContent:(Ljava/lang/String;)V:GetSaveSerializedRichTextContent_Ljava_lang_String_Handler\n" +
			"n_serializeRichTextNotes:()Ljava/lang/String;:GetSerializeRichTextNotesHandler\n" +
			"n_saveSerializedRichTextNotes:(Ljava/lang/String;)V:GetSaveSerializedRichTextNotes_Ljava_lang_String_Handler\n" +
			"n_getTags:()Ljava/util/List;:GetGetTagsHandler\n" +
			"n_setTags:(Ljava/util/List;)V:GetSetTags_Ljava_util_List_Handler\n" +
			"";
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.Documents.DotNetClippingWrapper, Lansavio.ReaderApp.Android", DotNetClippingWrapper.class, __md_methods);
	}


	public DotNetClippingWrapper ()
	{
		super ();
		// Activation runs only when the object is exactly this class, with an empty constructor
		// signature and no arguments, so a subclass instance skips it here.
		if (getClass () == DotNetClippingWrapper.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.Documents.DotNetClippingWrapper, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	public long getClippingId ()
	{
		return n_getClippingId ();
	}

	private native long n_getClippingId ();


	public java.lang.String getResourceId ()
	{
		return n_getResourceId ();
	}

	private native java.lang.String n_getResourceId ();


	public java.lang.String getStartPosition ()
	{
		return n_getStartPosition ();
	}

	private native java.lang.String n_getStartPosition ();


	public java.lang.String getEndPosition ()
	{
		return n_getEndPosition ();
	}

	private native java.lang.String n_getEndPosition ();


	public java.lang.String getCreatedAtDate ()
	{
		return n_getCreatedAtDate ();
	}

	private native java.lang.String n_getCreatedAtDate ();


	public java.lang.String serializeRichTextTitle ()
	{
		return n_serializeRichTextTitle ();
	}

	private native java.lang.String n_serializeRichTextTitle ();


	/**
	 * p0 is handed over unchecked, so a null string reaches the managed handler as is.
	 */
	public void saveSerializedRichTextTitle (java.lang.String p0)
	{
		n_saveSerializedRichTextTitle (p0);
	}

	private native void n_saveSerializedRichTextTitle (java.lang.String p0);


	public java.lang.String serializeRichTextContent ()
	{
		return n_serializeRichTextContent ();
	}

	private native java.lang.String n_serializeRichTextContent ();


	public void saveSerializedRichTextContent (java.lang.String p0)
	{
		n_saveSerializedRichTextContent (p0);
	}

	private native void n_saveSerializedRichTextContent (java.lang.String p0);


	public java.lang.String serializeRichTextNotes ()
	{
		return n_serializeRichTextNotes ();
	}

	private native java.lang.String n_serializeRichTextNotes ();


	public void saveSerializedRichTextNotes (java.lang.String p0)
	{
		n_saveSerializedRichTextNotes (p0);
	}

	private native void n_saveSerializedRichTextNotes (java.lang.String p0);


	/**
	 * Returns a raw List whose element type the Java side does not fix; setTags likewise passes
	 * its list on without making a copy here.
	 */
	public java.util.List getTags ()
	{
		return n_getTags ();
	}

	private native java.util.List n_getTags ();


	public void setTags (java.util.List p0)
	{
		n_setTags (p0);
	}

	private native void n_setTags (java.util.List p0);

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
