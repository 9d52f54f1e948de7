/* Stand-in for libdigitallibrary, the native display engine (not rebuilt): exports the JNI functions of the
   display, editor and renderer classes with nothing behind them: setters accept, getters answer empty, nothing is drawn. */
#include <jni.h>

/* Handed out where the Java side treats 0 as a failed create; never dereferenced. */
#define STANDIN_HANDLE ((jlong) 1)

static jstring empty_string(JNIEnv *env) { return (*env)->NewStringUTF(env, ""); }

/* No styles: every flag off, no font, left alignment, no list. */
static jobject empty_styles(JNIEnv *env) {
    jclass c = (*env)->FindClass(env, "com/solvolio/digitallibrary/SinaiEditorStyleSpecification");
    if (c == NULL) return NULL;
    jmethodID init = (*env)->GetMethodID(env, c, "<init>", "(ZZZZZZZZLjava/lang/String;ZIZIIIII)V");
    if (init == NULL) return NULL;
    return (*env)->NewObject(env, c, init, JNI_FALSE, JNI_FALSE, JNI_FALSE, JNI_FALSE, JNI_FALSE, JNI_FALSE, JNI_FALSE, JNI_FALSE,
                             (*env)->NewStringUTF(env, ""), JNI_FALSE, 0, JNI_FALSE, 0, 0, 0, 0, 0);
}


/* com.solvolio.digitallibrary.AndroidCanvasDelegate */
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_AndroidCanvasDelegate_nativeFree(JNIEnv *env, jobject self, jlong nativeDelegate) { }
JNIEXPORT jlong JNICALL Java_com_solvolio_digitallibrary_AndroidCanvasDelegate_nativeInit(JNIEnv *env, jobject self, jint colorScheme) { return 0; }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_AndroidCanvasDelegate_nativeClassInit(JNIEnv *env, jclass cls, jclass rectClass) { }

/* com.solvolio.digitallibrary.AndroidFontProvider */
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_AndroidFontProvider_nativeFree(JNIEnv *env, jobject self, jlong nativeFontProvider) { }
JNIEXPORT jlong JNICALL Java_com_solvolio_digitallibrary_AndroidFontProvider_nativeInit(JNIEnv *env, jobject self, jfloat yDpi) { return 0; }

/* com.solvolio.digitallibrary.AndroidGraphicFactory */
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_AndroidGraphicFactory_nativeFree(JNIEnv *env, jobject self, jlong nativeGraphicFactory) { }
JNIEXPORT jlong JNICALL Java_com_solvolio_digitallibrary_AndroidGraphicFactory_nativeInit(JNIEnv *env, jobject self, jobject remoteImageLoader) { return 0; }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_AndroidGraphicFactory_nativeClassInit(JNIEnv *env, jclass cls) { }

/* com.solvolio.digitallibrary.AndroidRenderer */
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_AndroidRenderer_nativeFree(JNIEnv *env, jobject self, jlong nativeRenderer) { }
JNIEXPORT jlong JNICALL Java_com_solvolio_digitallibrary_AndroidRenderer_nativeInit(JNIEnv *env, jobject self, jfloat xDpi, jfloat yDpi) { return 0; }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_AndroidRenderer_setCanvasDelegate(JNIEnv *env, jobject self, jlong nativeRenderer, jlong canvasDelegate) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_AndroidRenderer_nativeClassInit(JNIEnv *env, jclass cls) { }

/* com.solvolio.digitallibrary.AndroidSinaiClient */
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_AndroidSinaiClient_nativeFree(JNIEnv *env, jobject self, jlong nativePointer) { }
JNIEXPORT jlong JNICALL Java_com_solvolio_digitallibrary_AndroidSinaiClient_nativeInit(JNIEnv *env, jobject self, jlong fontProvider, jlong graphicFactory, jlong renderer, jlong textMeasurer) { return STANDIN_HANDLE; }

/* com.solvolio.digitallibrary.AndroidSinaiClientExerciser */
JNIEXPORT jlong JNICALL Java_com_solvolio_digitallibrary_AndroidSinaiClientExerciser_nativeInit(JNIEnv *env, jobject self, jlong sinaiClient) { return 0; }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_AndroidSinaiClientExerciser_render(JNIEnv *env, jobject self, jlong exerciser) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_AndroidSinaiClientExerciser_setDisplaySize(JNIEnv *env, jobject self, jlong exerciser, jint displayWidth, jint displayHeight) { }
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_AndroidSinaiClientExerciser_setHorizontalScrollPosition(JNIEnv *env, jobject self, jlong exerciser, jfloat fraction) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_AndroidSinaiClientExerciser_setVerticalScrollPosition(JNIEnv *env, jobject self, jlong exerciser, jfloat fraction) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_AndroidSinaiClientExerciser_getViewSize(JNIEnv *env, jobject self, jlong exerciser, jintArray dimensions) { }

/* com.solvolio.digitallibrary.AndroidSinaiEditorReferenceDetector */
JNIEXPORT jlong JNICALL Java_com_solvolio_digitallibrary_AndroidSinaiEditorReferenceDetector_nativeInit(JNIEnv *env, jobject self) { return 0; }

/* com.solvolio.digitallibrary.AndroidTextMeasurer */
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_AndroidTextMeasurer_nativeFree(JNIEnv *env, jobject self, jlong nativeTextMeasurer) { }
JNIEXPORT jlong JNICALL Java_com_solvolio_digitallibrary_AndroidTextMeasurer_nativeInit(JNIEnv *env, jobject self, jlong nativeFontProvider) { return 0; }

/* com.solvolio.digitallibrary.LogosEditorDisplay */
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeAddEventListener(JNIEnv *env, jobject self, jlong nativePointer) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeRemoveEventListener(JNIEnv *env, jobject self, jlong nativePointer) { }
JNIEXPORT jlong JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeInit(JNIEnv *env, jobject self, jobject client, jobject displaySettings) { return STANDIN_HANDLE; }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeFree(JNIEnv *env, jobject self, jlong nativePointer) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeRegisterReferenceDetector(JNIEnv *env, jobject self, jlong nativePointer, jobject referenceDetector) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeUnregisterReferenceDetector(JNIEnv *env, jobject self, jlong nativePointer, jobject referenceDetector) { }
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeGetIsInitialized(JNIEnv *env, jobject self, jlong nativePointer) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeSetDisplaySize(JNIEnv *env, jobject self, jlong nativePointer, jint displayWidth, jint displayHeight) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeMeasureText(JNIEnv *env, jobject self, jlong nativePointer, jint suggestedWidth, jintArray renderedDimensions) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeDraw(JNIEnv *env, jobject self, jlong nativePointer) { }
JNIEXPORT jstring JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeExportRichText(JNIEnv *env, jobject self, jlong nativePointer) { return empty_string(env); }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeImportRichText(JNIEnv *env, jobject self, jlong nativePointer, jstring richText) { }
JNIEXPORT jstring JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeGetRichTextFromRange(JNIEnv *env, jobject self, jlong nativePointer, jint startIndex, jint endIndex) { return empty_string(env); }
JNIEXPORT jstring JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeSubSequence(JNIEnv *env, jobject self, jlong nativePointer, jint startIndex, jint endExclusive) { return empty_string(env); }
JNIEXPORT jint JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeGetContentLength(JNIEnv *env, jobject self, jlong nativePointer) { return 0; }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativePasteRichText(JNIEnv *env, jobject self, jlong nativePointer, jstring richText) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeInsertText(JNIEnv *env, jobject self, jlong nativePointer, jstring str) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeInsertParagraph(JNIEnv *env, jobject self, jlong nativePointer) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeDeleteText(JNIEnv *env, jobject self, jlong nativePointer, jboolean backspace) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeReplace(JNIEnv *env, jobject self, jlong nativePointer, jint start, jint end, jstring text) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeSelectAll(JNIEnv *env, jobject self, jlong nativePointer) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeGetPointAndHeightForCursor(JNIEnv *env, jobject self, jlong nativePointer, jintArray returnedValues) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeGetPointAndHeightForOffset(JNIEnv *env, jobject self, jlong nativePointer, jint offset, jintArray returnedValues) { }
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeScrollToKeepCursorOnScreen(JNIEnv *env, jobject self, jlong nativePointer) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeSetVerticalScrollPosition(JNIEnv *env, jobject self, jlong nativePointer, jfloat scrollPos) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeSetHorizontalScrollPosition(JNIEnv *env, jobject self, jlong nativePointer, jfloat scrollPos) { return JNI_TRUE; }
JNIEXPORT jobjectArray JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeGetSelectionRectangles(JNIEnv *env, jobject self, jlong nativePointer) { return NULL; }
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeGetSelection(JNIEnv *env, jobject self, jlong nativePointer, jintArray indexes) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeSetSelection(JNIEnv *env, jobject self, jlong nativePointer, jintArray indexes) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeHandleTouch(JNIEnv *env, jobject self, jlong nativePointer, jint x, jint y, jint reason) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeMoveCursor(JNIEnv *env, jobject self, jlong nativePointer, jboolean isSelecting, jint direction) { }
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeSelectTextBetweenPoints(JNIEnv *env, jobject self, jlong nativePointer, jint x1, jint y1, jint x2, jint y2, jboolean selectByParagraph) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeCanUndo(JNIEnv *env, jobject self, jlong nativePointer) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeUndo(JNIEnv *env, jobject self, jlong nativePointer) { }
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeCanRedo(JNIEnv *env, jobject self, jlong nativePointer) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeRedo(JNIEnv *env, jobject self, jlong nativePointer) { }
JNIEXPORT jobject JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeGetStyles(JNIEnv *env, jobject self, jlong nativePointer) { return empty_styles(env); }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeSetStyleValueWithModifier(JNIEnv *env, jobject self, jlong nativePointer, jint styleType, jint contextualModifier) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeSetFont(JNIEnv *env, jobject self, jlong nativePointer, jstring fontName) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeSetFontSize(JNIEnv *env, jobject self, jlong nativePointer, jint value) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeSetFontColor(JNIEnv *env, jobject self, jlong nativePointer, jint value) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeSetBackgroundColor(JNIEnv *env, jobject self, jlong nativePointer, jint value) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeSetParagraphListStyle(JNIEnv *env, jobject self, jlong nativePointer, jint value) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeSetParagraphAlignment(JNIEnv *env, jobject self, jlong nativePointer, jint value) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeApplyOrAddRichTextXmlLinks(JNIEnv *env, jobject self, jlong nativePointer, jstring richTextXml, jstring surfaceText) { }
JNIEXPORT jstring JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeGetRichTextXmlLinks(JNIEnv *env, jobject self, jlong nativePointer) { return NULL; }
JNIEXPORT jstring JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeGetRichTextXmlForLinksUnderLastTouch(JNIEnv *env, jobject self, jlong nativePointer) { return NULL; }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeClearRichTextXmlLinks(JNIEnv *env, jobject self, jlong nativePointer) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeClearFormatting(JNIEnv *env, jobject self, jlong nativePointer) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeSetSettings(JNIEnv *env, jobject self, jlong nativePointer, jobject settings) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosEditorDisplay_nativeUpdateSetting(JNIEnv *env, jobject self, jlong nativePointer, jint settingToUpdate) { }

/* com.solvolio.digitallibrary.LogosMarkupDisplay */
JNIEXPORT jlong JNICALL Java_com_solvolio_digitallibrary_LogosMarkupDisplay_nativeInit(JNIEnv *env, jobject self, jlong i_sinaiClient, jfloat i_textScale) { return STANDIN_HANDLE; }
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_LogosMarkupDisplay_nativeIsInitialized(JNIEnv *env, jobject self, jlong i_nativePointer) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_LogosMarkupDisplay_nativeSetDisplaySize(JNIEnv *env, jobject self, jlong i_nativePointer, jint i_widthPx, jint i_heightPx) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_LogosMarkupDisplay_nativeSetText(JNIEnv *env, jobject self, jlong i_nativePointer, jstring i_text, jobject i_resourceMarkup) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosMarkupDisplay_nativeDraw(JNIEnv *env, jobject self, jlong i_nativePointer) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosMarkupDisplay_nativeMeasureText(JNIEnv *env, jobject self, jlong i_nativePointer, jint i_maxWidthPx, jintArray o_measurementsPx) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosMarkupDisplay_nativeFree(JNIEnv *env, jobject self, jlong i_nativePointer) { }

/* com.solvolio.digitallibrary.LogosResourceDisplay */
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosResourceDisplay_SetReadColumnsNative(JNIEnv *env, jobject self, jlong nativePointer, jint numReadColumns) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosResourceDisplay_GetOptimumDisplaySizeNative(JNIEnv *env, jobject self, jlong nativePointer, jint width, jintArray displaySize) { }
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_LogosResourceDisplay_NativeClassInit(JNIEnv *env, jclass cls) { return JNI_TRUE; }
JNIEXPORT jlong JNICALL Java_com_solvolio_digitallibrary_LogosResourceDisplay_NativeInit(JNIEnv *env, jobject self, jobject sinaiClient, jobject resource, jobject settings, jobject workCancellationState, jboolean isPopupDisplay) { return STANDIN_HANDLE; }
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_LogosResourceDisplay_NativeFree(JNIEnv *env, jclass cls, jlong nativePointer) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_LogosResourceDisplay_SetDynamicTranslationId(JNIEnv *env, jobject self, jlong nativePointer, jstring text) { return JNI_TRUE; }
JNIEXPORT jint JNICALL Java_com_solvolio_digitallibrary_LogosResourceDisplay_FindInputBoxOffsetNative(JNIEnv *env, jobject self, jlong nativePointer, jstring name) { return 0; }
JNIEXPORT jobject JNICALL Java_com_solvolio_digitallibrary_LogosResourceDisplay_GetRegionVisibleNative(JNIEnv *env, jobject self, jlong nativePointer) { return NULL; }
JNIEXPORT jobject JNICALL Java_com_solvolio_digitallibrary_LogosResourceDisplay_GetRegionForRange(JNIEnv *env, jobject self, jlong nativePointer, jobject start, jobject end) { return NULL; }
JNIEXPORT jobject JNICALL Java_com_solvolio_digitallibrary_LogosResourceDisplay_GetRegionBetweenPointsNative(JNIEnv *env, jobject self, jlong nativePointer, jint x1, jint y1, jint x2, jint y2, jint textExpansionMode) { return NULL; }
JNIEXPORT jobject JNICALL Java_com_solvolio_digitallibrary_LogosResourceDisplay_FindVisibleMilestonesNative(JNIEnv *env, jobject self, jlong nativePointer) { return NULL; }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosResourceDisplay_SetPaginated(JNIEnv *env, jobject self, jlong nativePointer, jboolean value) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosResourceDisplay_SetTargetContentMinimumTopPadding(JNIEnv *env, jobject self, jlong nativePointer, jint value) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosResourceDisplay_SetScaleNative(JNIEnv *env, jobject self, jlong nativePointer, jfloat scale) { }

/* com.solvolio.digitallibrary.LogosResourceDisplayRegion */
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosResourceDisplayRegion_nativeFree(JNIEnv *env, jobject self, jlong nativePointer) { }
JNIEXPORT jstring JNICALL Java_com_solvolio_digitallibrary_LogosResourceDisplayRegion_nativeGetSelectionPlainText(JNIEnv *env, jobject self, jlong nativePointer, jobject resourceDisplay, jboolean includeFootnotes) { return empty_string(env); }
JNIEXPORT jstring JNICALL Java_com_solvolio_digitallibrary_LogosResourceDisplayRegion_nativeGetSelectionRichText(JNIEnv *env, jobject self, jlong nativePointer, jobject resourceDisplay) { return empty_string(env); }

/* com.solvolio.digitallibrary.MarkupOverlayView */
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_MarkupOverlayView_nativeFree(JNIEnv *env, jobject self, jlong markupOverlayPointer) { }
JNIEXPORT jlong JNICALL Java_com_solvolio_digitallibrary_MarkupOverlayView_nativeInit(JNIEnv *env, jobject self, jlong sinaiClient) { return STANDIN_HANDLE; }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_MarkupOverlayView_nativeDraw(JNIEnv *env, jobject self, jlong markupOverlayPointer, jobjectArray selectionBounds) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_MarkupOverlayView_nativeSetMarkup(JNIEnv *env, jobject self, jlong markupOverlayPointer, jobject visualMarkup, jboolean isActiveNoteHighlight, jlong drawingColor) { }

/* com.solvolio.digitallibrary.MediaResourceDisplay */
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_MediaResourceDisplay_NativeFree(JNIEnv *env, jclass cls, jlong nativePointer) { return JNI_TRUE; }
JNIEXPORT jobject JNICALL Java_com_solvolio_digitallibrary_MediaResourceDisplay_GetLastVisiblePosition(JNIEnv *env, jobject self, jlong nativePointer) { return NULL; }
JNIEXPORT jlong JNICALL Java_com_solvolio_digitallibrary_MediaResourceDisplay_NativeInit(JNIEnv *env, jobject self, jobject sinaiClient, jobject resource, jobject displaySettings, jobject workCancellationState, jboolean isPopupDisplay, jfloat deviceDensity, jboolean isLarge) { return 0; }
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_MediaResourceDisplay_NativeClassInit(JNIEnv *env, jclass cls) { return JNI_TRUE; }

/* com.solvolio.digitallibrary.ResourceDisplay */
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_ResourceDisplay_DrawNative(JNIEnv *env, jobject self, jlong nativePointer, jint widthPixels, jint heightPixels, jobject workCancellationState) { }
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_ResourceDisplay_NativeClassInit(JNIEnv *env, jclass cls) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_ResourceDisplay_SetDisplaySizeNative(JNIEnv *env, jobject self, jlong nativePointer, jint widthPixels, jint heightPixels, jint leftExtraPixels, jint topExtraPixels, jint rightExtraPixels, jint bottomExtraPixels) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_ResourceDisplay_UpdatePaddingNative(JNIEnv *env, jobject self, jlong nativePointer, jint leftExtraPixels, jint topExtraPixels, jint rightExtraPixels, jint bottomExtraPixels) { }
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_ResourceDisplay_GotoPageNative(JNIEnv *env, jobject self, jlong nativePointer, jint displayDirection, jobject workCancellationState) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_ResourceDisplay_GetPaginated(JNIEnv *env, jobject self, jlong nativePointer) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_ResourceDisplay_LoadResourcePositionNative(JNIEnv *env, jobject self, jlong nativePointer, jobject position, jobject workCancellationState) { return JNI_FALSE; }
JNIEXPORT jobject JNICALL Java_com_solvolio_digitallibrary_ResourceDisplay_GetRegionAtPointNative(JNIEnv *env, jobject self, jlong nativePointer, jint x, jint y) { return NULL; }
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_ResourceDisplay_GetPointAtPosition(JNIEnv *env, jobject self, jlong nativePointer, jobject position, jintArray outXy) { return JNI_FALSE; }
JNIEXPORT jstring JNICALL Java_com_solvolio_digitallibrary_ResourceDisplay_GetImageNameAtPointNative(JNIEnv *env, jobject self, jlong nativePointer, jint x, jint y) { return NULL; }
JNIEXPORT jfloat JNICALL Java_com_solvolio_digitallibrary_ResourceDisplay_ScrollNative(JNIEnv *env, jobject self, jlong nativePointer, jfloat heightPixels, jobject workCancellationState) { return 0; }
JNIEXPORT jint JNICALL Java_com_solvolio_digitallibrary_ResourceDisplay_GetEnabledDisplayFeaturesNative(JNIEnv *env, jobject self, jlong nativePointer) { return 0; }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_ResourceDisplay_SetEnabledDisplayFeaturesNative(JNIEnv *env, jobject self, jlong nativePointer, jint displayFeatures) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_ResourceDisplay_SetInlineSearchResults(JNIEnv *env, jobject self, jlong nativePointer, jobjectArray contextualizedRanges, jboolean showTitle) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_ResourceDisplay_RefreshDisplayNative(JNIEnv *env, jobject self, jlong nativePointer) { }
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_ResourceDisplay_UpdateSettingNative(JNIEnv *env, jobject self, jlong nativePointer, jint digitalLibrarySetting) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_ResourceDisplay_SetDefaultFont(JNIEnv *env, jobject self, jlong nativePointer, jstring fontFace) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_ResourceDisplay_SetDefaultSansSerifFont(JNIEnv *env, jobject self, jlong nativePointer, jstring fontFace) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_ResourceDisplay_SetScriptToFont(JNIEnv *env, jobject self, jlong nativePointer, jstring scriptName, jstring fontFace) { }
