/*
 * Exposes a managed document manager to Java by extending DocumentManagerBase and forwarding every
 * public document method to a private native counterpart. A static initializer registers the class
 * and a table of native-method entries with mono.android.Runtime when the class is first loaded,
 * so the natives are bound before any instance exists. The constructor then activates the managed
 * peer for plain instances. Each call then takes the same path: public method, private n_ method,
 * managed handler, with the result returned unchanged. The refList field is the only Java-side
 * state, and it is grown and cleared through the two monodroid reference methods.
 */
package obralia;


/**
 * Implementing IGCUserPeer is what requires the monodroidAddReference and monodroidClearReferences
 * methods at the end of the class.
 */
public class DotNetDocumentManagerWrapper
	extends com.solvolio.commonlogos.documents.DocumentManagerBase
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-terminated entry holds the native method name, its JNI type descriptor and
		// a handler name, separated by colons; for example n_deleteDocument takes one
		// IDocumentInfo and returns void, written
		// (Lcom/solvolio/commonlogos/documents/IDocumentInfo;)V. Names and descriptors are spelled
		// to match the native declarations below, so changing a parameter type means editing both
		// the declaration and its entry; the final empty string only closes the concatenation.
		__md_methods = 
			"n_getAllDocumentInfos:()Ljava/util/List;:GetGetAllDocumentInfosHandler\n" +
			"n_getDocumentInfo:(Ljava/lang/String;)Lcom/solvolio/commonlogos/documents/IDocumentInfo;:GetGetDocumentInfo_Ljava_lang_String_Handler\n" +
			"n_addOrActivateDocument:(Ljava/lang/String;Lcom/solvolio/commonlogos/documents/DocumentKind;)V:GetAddOrActivateDocument_Ljava_lang_String_Lcom_solvolio_commonlogos_documents_DocumentKind_Handler\n" +
			"n_addPreexistingDocuments:(Lcom/solvolio/commonlogos/documents/DocumentKind;Ljava/util/Map;)V:GetAddPreexistingDocuments_Lcom_solvolio_commonlogos_documents_DocumentKind_Ljava_util_Map_Handler\n" +
			"n_createOrUpdateDocument:(Lcom/solvolio/commonlogos/documents/DocumentKind;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V:GetCreateOrUpdateDocument_Lcom_solvolio_commonlogos_documents_DocumentKind_Ljava_lang_String_Ljava_lang_String_Ljava_lang_String_Handler\n" +
			"n_deleteDocument:(Lcom/solvolio/commonlogos/documents/IDocumentInfo;)V:GetDeleteDocument_Lcom_solvolio_commonlogos_documents_IDocumentInfo_Handler\n" +
			"n_findOrCreateDocumentInfo:(Ljava/lang/String;Ljava/lang/String;Lcom/solvolio/commonlogos/documents/DocumentKind;)Lcom/solvolio/commonlogos/documents/IDocumentInfo;:GetFindOrCreateDocumentInfo_Ljava_lang_String_Ljava_lang_String_Lcom_solvolio_commonlogos_documents_DocumentKind_Handler\n" +
			"n_findDocumentInfo:(Ljava/lang/String;Ljava/lang/String;Lcom/solvolio/commonlogos/documents/DocumentKind;)Lcom/solvolio/commonlogos/documents/IDocumentInfo;:GetFindDocumentInfo_Ljava_lang_String_Ljava_lang_String_Lcom_solvolio_commonlogos_documents_DocumentKind_Handler\n" +
			"n_generateUniqueDocumentTitle:(Ljava/lang/String;Ljava/lang/String;Lcom/solvolio/commonlogos/documents/DocumentKind;)Ljava/lang/String;:GetGenerateUniqueDocumentTitle_Ljava_lang_String_Ljava_lang_String_Lcom_solvolio_commonlogos_documents_DocumentKind_Handler\n" +
			"n_getActiveDocumentInfo:(Lcom/solvolio/commonlogos/documents/DocumentKind;)Lcom/solvolio/commonlogos/documents/IDocumentInfo;:GetGetActiveDocumentInfo_Lcom_solvolio_commonlogos_documents_DocumentKind_Handler\n" +
			"n_getDocumentInfos:(Lcom/solvolio/commonlogos/documents/DocumentKind;)Ljava/util/List;:GetGetDocumentInfos_Lcom_solvolio_commonlogos_documents_DocumentKind_Handler\n" +
			"n_makeNewDocument:(Lcom/solvolio/commonlogos/documents/DocumentKind;)Lcom/solvolio/commonlogos/documents/Document;:GetMakeNewDocument_Lcom_solvolio_commonlogos_documents_DocumentKind_Handler\n" +
			"n_saveDocument:(Lcom/solvolio/commonlogos/documents/Document;)V:GetSaveDocument_Lcom_solvolio_commonlogos_documents_Document_Handler\n" +
			"n_setActiveDocumentInfo:(Lcom/solvolio/commonlogos/documents/DocumentKind;Ljava/lang/String;)V:GetSetActiveDocumentInfo_Lcom_solvolio_commonlogos_documents_DocumentKind_Ljava_lang_String_Handler\n" +
			"n_getDocumentKindManager:(Lcom/solvolio/commonlogos/documents/DocumentKind;)Lcom/solvolio/commonlogos/documents/DocumentKindManager;:GetGetDocumentKindManager_Lcom_solvolio_commonlogos_documents_DocumentKind_Handler\n" +
			"n_getDocumentKind:(Ljava/lang/String;)Lcom/solvolio/commonlogos/documents/DocumentKind;:GetGetDocumentKind_Ljava_lang_String_Handler\n" +
			"";
		// Runs once per class load and binds the table above to the managed type named by the
		// assembly-qualified string; because it is in the static initializer, it completes before
		// the constructor or any native call runs.
		mono.android.Runtime.register ("Lansavio.ReaderApp.Android.Documents.DotNetDocumentManagerWrapper, Lansavio.ReaderApp.Android", DotNetDocumentManagerWrapper.class, __md_methods);
	}


	public DotNetDocumentManagerWrapper ()
	{
		super ();
		// Only an instance of exactly this class activates here, with an empty constructor
		// signature and no arguments; an instance of a subclass skips this call and is left to its
		// own constructor.
		if (getClass () == DotNetDocumentManagerWrapper.class)
			mono.android.TypeManager.Activate ("Lansavio.ReaderApp.Android.Documents.DotNetDocumentManagerWrapper, Lansavio.ReaderApp.Android", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Returns the native result as is, a raw List whose element types Java does not check.
	 */
	public java.util.List getAllDocumentInfos ()
	{
		return n_getAllDocumentInfos ();
	}

	/**
	 * Declared without a body; the runtime supplies it through the n_getAllDocumentInfos entry
	 * registered in the static initializer, and the same holds for every native below.
	 */
	private native java.util.List n_getAllDocumentInfos ();


	public com.solvolio.commonlogos.documents.IDocumentInfo getDocumentInfo (java.lang.String p0)
	{
		return n_getDocumentInfo (p0);
	}

	private native com.solvolio.commonlogos.documents.IDocumentInfo n_getDocumentInfo (java.lang.String p0);


	public void addOrActivateDocument (java.lang.String p0, com.solvolio.commonlogos.documents.DocumentKind p1)
	{
		n_addOrActivateDocument (p0, p1);
	}

	private native void n_addOrActivateDocument (java.lang.String p0, com.solvolio.commonlogos.documents.DocumentKind p1);


	public void addPreexistingDocuments (com.solvolio.commonlogos.documents.DocumentKind p0, java.util.Map p1)
	{
		n_addPreexistingDocuments (p0, p1);
	}

	private native void n_addPreexistingDocuments (com.solvolio.commonlogos.documents.DocumentKind p0, java.util.Map p1);


	/**
	 * All four arguments reach the native side in the same order, with no null checks or changes
	 * in Java.
	 */
	public void createOrUpdateDocument (com.solvolio.commonlogos.documents.DocumentKind p0, java.lang.String p1, java.lang.String p2, java.lang.String p3)
	{
		n_createOrUpdateDocument (p0, p1, p2, p3);
	}

	private native void n_createOrUpdateDocument (com.solvolio.commonlogos.documents.DocumentKind p0, java.lang.String p1, java.lang.String p2, java.lang.String p3);


	public void deleteDocument (com.solvolio.commonlogos.documents.IDocumentInfo p0)
	{
		n_deleteDocument (p0);
	}

	private native void n_deleteDocument (com.solvolio.commonlogos.documents.IDocumentInfo p0);


	/**
	 * findOrCreateDocumentInfo and findDocumentInfo take the same two strings and kind and differ
	 * only in which native entry they reach, so any difference in behaviour lives in the managed
	 * handlers.
	 */
	public com.solvolio.commonlogos.documents.IDocumentInfo findOrCreateDocumentInfo (java.lang.String p0, java.lang.String p1, com.solvolio.commonlogos.documents.DocumentKind p2)
	{
		return n_findOrCreateDocumentInfo (p0, p1, p2);
	}

	private native com.solvolio.commonlogos.documents.IDocumentInfo n_findOrCreateDocumentInfo (java.lang.String p0, java.lang.String p1, com.solvolio.commonlogos.documents.DocumentKind p2);


	public com.solvolio.commonlogos.documents.IDocumentInfo findDocumentInfo (java.lang.String p0, java.lang.String p1, com.solvolio.commonlogos.documents.DocumentKind p2)
	{
		return n_findDocumentInfo (p0, p1, p2);
	}

	private native com.solvolio.commonlogos.documents.IDocumentInfo n_findDocumentInfo (java.lang.String p0, java.lang.String p1, com.solvolio.commonlogos.documents.DocumentKind p2);


	public java.lang.String generateUniqueDocumentTitle (java.lang.String p0, java.lang.String p1, com.solvolio.commonlogos.documents.DocumentKind p2)
	{
		return n_generateUniqueDocumentTitle (p0, p1, p2);
	}

	private native java.lang.String n_generateUniqueDocumentTitle (java.lang.String p0, java.lang.String p1, com.solvolio.commonlogos.documents.DocumentKind p2);


	public com.solvolio.commonlogos.documents.IDocumentInfo getActiveDocumentInfo (com.solvolio.commonlogos.documents.DocumentKind p0)
	{
		return n_getActiveDocumentInfo (p0);
	}

	private native com.solvolio.commonlogos.documents.IDocumentInfo n_getActiveDocumentInfo (com.solvolio.commonlogos.documents.DocumentKind p0);


	public java.util.List getDocumentInfos (com.solvolio.commonlogos.documents.DocumentKind p0)
	{
		return n_getDocumentInfos (p0);
	}

	private native java.util.List n_getDocumentInfos (com.solvolio.commonlogos.documents.DocumentKind p0);


	public com.solvolio.commonlogos.documents.Document makeNewDocument (com.solvolio.commonlogos.documents.DocumentKind p0)
	{
		return n_makeNewDocument (p0);
	}

	private native com.solvolio.commonlogos.documents.Document n_makeNewDocument (com.solvolio.commonlogos.documents.DocumentKind p0);


	public void saveDocument (com.solvolio.commonlogos.documents.Document p0)
	{
		n_saveDocument (p0);
	}

	private native void n_saveDocument (com.solvolio.commonlogos.documents.Document p0);


	public void setActiveDocumentInfo (com.solvolio.commonlogos.documents.DocumentKind p0, java.lang.String p1)
	{
		n_setActiveDocumentInfo (p0, p1);
	}

	private native void n_setActiveDocumentInfo (com.solvolio.commonlogos.documents.DocumentKind p0, java.lang.String p1);


	public com.solvolio.commonlogos.documents.DocumentKindManager getDocumentKindManager (com.solvolio.commonlogos.documents.DocumentKind p0)
	{
		return n_getDocumentKindManager (p0);
	}

	private native com.solvolio.commonlogos.documents.DocumentKindManager n_getDocumentKindManager (com.solvolio.commonlogos.documents.DocumentKind p0);


	/**
	 * The string is passed to the native side unchecked, so a null or unrecognised value is
	 * handled, if at all, there.
	 */
	public com.solvolio.commonlogos.documents.DocumentKind getDocumentKind (java.lang.String p0)
	{
		return n_getDocumentKind (p0);
	}

	private native com.solvolio.commonlogos.documents.DocumentKind n_getDocumentKind (java.lang.String p0);

	/**
	 * Holds objects added through monodroidAddReference so they stay strongly reachable from this
	 * peer; it stays null until the first add.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Created lazily, so a peer that never receives a reference carries no list.
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Duplicates are kept: adding the same object twice stores two entries until the next
		// clear.
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Clearing empties the list but keeps it for reuse; calling this before any add does
		// nothing because the list is still null.
		if (refList != null)
			refList.clear ();
	}
}
