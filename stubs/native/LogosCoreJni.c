/* Stand-in for libLogosCoreJni, the native Logos core (not rebuilt): exports its JNI functions with no engine behind them:
   class inits succeed, setters accept, getters answer empty, resources fail to open, licences stay locked. */
#include <jni.h>

/* ResourceError code 4 (OTHER): no engine here opens resources. */
#define RESOURCE_ERROR_OTHER ((jlong) 4)

static jstring empty_string(JNIEnv *env) { return (*env)->NewStringUTF(env, ""); }

/* Slot 0 holds the used length: 0, no ranges. */
static jintArray empty_ranges(JNIEnv *env, jintArray buffer) {
    jint zero = 0;
    if (buffer == NULL || (*env)->GetArrayLength(env, buffer) < 1)
        buffer = (*env)->NewIntArray(env, 1);
    else
        (*env)->SetIntArrayRegion(env, buffer, 0, 1, &zero);
    return buffer;
}

static void throw_jni_exception(JNIEnv *env) {
    jclass c = (*env)->FindClass(env, "com/solvolio/digitallibrary/JniException");
    if (c == NULL) return;
    jmethodID init = (*env)->GetMethodID(env, c, "<init>", "()V");
    if (init == NULL) return;
    (*env)->Throw(env, (jthrowable) (*env)->NewObject(env, c, init));
}


/* com.solvolio.datatypes.LibronixDataType */
JNIEXPORT void JNICALL Java_com_solvolio_datatypes_LibronixDataType_freeNativeLibronixReference(JNIEnv *env, jclass cls, jlong nativeReference) { }
JNIEXPORT jboolean JNICALL Java_com_solvolio_datatypes_LibronixDataType_getNativeProperty(JNIEnv *env, jobject self, jlong nativeDatatType, jint propertyType) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_solvolio_datatypes_LibronixDataType_nativeClassInit(JNIEnv *env, jclass cls) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_solvolio_datatypes_LibronixDataType_nativeFree(JNIEnv *env, jobject self, jlong nativeDatatType) { }
JNIEXPORT jlong JNICALL Java_com_solvolio_datatypes_LibronixDataType_nativeCreate(JNIEnv *env, jobject self, jstring dataTypeName) { return 0; }
JNIEXPORT jobject JNICALL Java_com_solvolio_datatypes_LibronixDataType_nativeCreateRangeOrReference(JNIEnv *env, jobject self, jlong nativeDatatType, jstring referenceString) { return NULL; }

/* com.solvolio.datatypes.LibronixDataTypeFormatInfo */
JNIEXPORT void JNICALL Java_com_solvolio_datatypes_LibronixDataTypeFormatInfo_nativeFree(JNIEnv *env, jobject self, jlong nativeFormatInfo) { }
JNIEXPORT jlong JNICALL Java_com_solvolio_datatypes_LibronixDataTypeFormatInfo_nativeCreate(JNIEnv *env, jobject self, jlong datatype, jstring localeToFormatTo) { return 0; }
JNIEXPORT jstring JNICALL Java_com_solvolio_datatypes_LibronixDataTypeFormatInfo_nativeRenderReference(JNIEnv *env, jobject self, jlong nativeFormatInfo, jint detailLevel, jlong nativeReferenceToFormat) { return empty_string(env); }
JNIEXPORT jstring JNICALL Java_com_solvolio_datatypes_LibronixDataTypeFormatInfo_nativeGetTitle(JNIEnv *env, jobject self, jlong nativeFormatInfo) { return NULL; }
JNIEXPORT jobject JNICALL Java_com_solvolio_datatypes_LibronixDataTypeFormatInfo_nativeParseReference(JNIEnv *env, jobject self, jobject datatype, jlong nativeFormatInfo, jstring referenceToParse) { return NULL; }

/* com.solvolio.datatypes.LibronixReference */
JNIEXPORT jstring JNICALL Java_com_solvolio_datatypes_LibronixReference_nativeSaveToString(JNIEnv *env, jobject self, jlong nativeDatatTypeReference) { return empty_string(env); }

/* com.solvolio.datatypes.LibronixReferenceRange */
JNIEXPORT jstring JNICALL Java_com_solvolio_datatypes_LibronixReferenceRange_nativeSaveToString(JNIEnv *env, jobject self, jlong nativeReferenceRange) { return empty_string(env); }

/* com.solvolio.digitallibrary.ColorMap */
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_ColorMap_createColorMapNative(JNIEnv *env, jclass cls, jint colorScheme, jintArray colorMap) { return JNI_TRUE; }

/* com.solvolio.digitallibrary.DevelopmentExceptionMaker */
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_DevelopmentExceptionMaker_nativeThrowJniException(JNIEnv *env, jobject self) { throw_jni_exception(env); }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_DevelopmentExceptionMaker_nativeThrowAndCatchJniException(JNIEnv *env, jobject self) { throw_jni_exception(env); }

/* com.solvolio.digitallibrary.Font */
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_Font_nativeClassInit(JNIEnv *env, jclass cls) { }

/* com.solvolio.digitallibrary.LicenseManager */
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LicenseManager_nativeInit(JNIEnv *env, jobject self, jstring userId, jstring path) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LicenseManager_nativeDelete(JNIEnv *env, jobject self) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LicenseManager_loadLicenses(JNIEnv *env, jobject self) { }
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_LicenseManager_isFeatureUnlockedNative(JNIEnv *env, jobject self, jstring commerceId) { return JNI_FALSE; }
JNIEXPORT jstring JNICALL Java_com_solvolio_digitallibrary_LicenseManager_getServerLicensesVersion(JNIEnv *env, jobject self) { return NULL; }
JNIEXPORT jobjectArray JNICALL Java_com_solvolio_digitallibrary_LicenseManager_getExpiringCommerceIds(JNIEnv *env, jobject self) { return NULL; }

/* com.solvolio.digitallibrary.LocalLogosResource */
JNIEXPORT jstring JNICALL Java_com_solvolio_digitallibrary_LocalLogosResource_LoadArticleRichText(JNIEnv *env, jobject self, jlong nativePointer, jstring articleId) { return NULL; }
JNIEXPORT jstring JNICALL Java_com_solvolio_digitallibrary_LocalLogosResource_LoadPlainText(JNIEnv *env, jobject self, jlong nativePointer, jobject startPos, jobject endPos, jboolean isBible) { return NULL; }

/* com.solvolio.digitallibrary.LogosCoreJniLibrary */
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_LogosCoreJniLibrary_patchResource(JNIEnv *env, jobject self, jstring patchCommerceId, jstring llsFile, jstring storageRoot) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosCoreJniLibrary_setNativeObject(JNIEnv *env, jobject self, jint key, jobject object) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosCoreJniLibrary_setIcuDataRoot(JNIEnv *env, jclass cls, jstring icuDataRoot) { }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosCoreJniLibrary_initializeLogosLibrary(JNIEnv *env, jobject self) { }

/* com.solvolio.digitallibrary.LogosResource */
JNIEXPORT jlong JNICALL Java_com_solvolio_digitallibrary_LogosResource_LoadResourceNative(JNIEnv *env, jobject self, jstring resourceId, jstring version, jstring uri, jstring resourceBundlePath, jobject workState, jboolean rightToLeft, jstring resourceLanguage, jboolean isFactbookFeatureUnlocked) { return RESOURCE_ERROR_OTHER; }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_LogosResource_ReleaseResourceNative(JNIEnv *env, jobject self, jlong nativePointer) { }
JNIEXPORT jobject JNICALL Java_com_solvolio_digitallibrary_LogosResource_GetContentsPositionNative(JNIEnv *env, jobject self, jlong nativePointer) { return NULL; }
JNIEXPORT jobject JNICALL Java_com_solvolio_digitallibrary_LogosResource_LoadLogosBitmap(JNIEnv *env, jobject self, jlong nativePointer, jstring baggageFileName) { return NULL; }
JNIEXPORT jintArray JNICALL Java_com_solvolio_digitallibrary_LogosResource_GetDrmRestrictions(JNIEnv *env, jobject self, jlong nativePointer, jintArray retArray) { return NULL; }
JNIEXPORT jobject JNICALL Java_com_solvolio_digitallibrary_LogosResource_LoadMediaMetadata(JNIEnv *env, jobject self, jlong nativePointer, jstring mediaName) { return NULL; }
JNIEXPORT jobject JNICALL Java_com_solvolio_digitallibrary_LogosResource_LoadMediaMetadataForArticleId(JNIEnv *env, jobject self, jlong nativePointer, jstring articleIdString) { return NULL; }
JNIEXPORT jobject JNICALL Java_com_solvolio_digitallibrary_LogosResource_LoadMediaMetadataForIndexedOffset(JNIEnv *env, jobject self, jlong nativePointer, jlong indexedOffset) { return NULL; }
JNIEXPORT jstring JNICALL Java_com_solvolio_digitallibrary_LogosResource_LoadMediaNameForArticleId(JNIEnv *env, jobject self, jlong nativePointer, jstring articleIdString) { return NULL; }
JNIEXPORT jstring JNICALL Java_com_solvolio_digitallibrary_LogosResource_MediaForLocalBaggage(JNIEnv *env, jobject self, jlong nativePointer, jstring baggage, jobject workState) { return NULL; }
JNIEXPORT jint JNICALL Java_com_solvolio_digitallibrary_LogosResource_ArticleIdToArticleNumber(JNIEnv *env, jobject self, jlong nativePointer, jstring articleIdString) { return -1; }
JNIEXPORT jstring JNICALL Java_com_solvolio_digitallibrary_LogosResource_ArticleNumberToArticleId(JNIEnv *env, jobject self, jlong nativePointer, jint articleNumber) { return NULL; }
JNIEXPORT jstring JNICALL Java_com_solvolio_digitallibrary_LogosResource_LoadRichText(JNIEnv *env, jobject self, jlong nativePointer, jobject startRange, jobject endRange) { return NULL; }
JNIEXPORT jintArray JNICALL Java_com_solvolio_digitallibrary_LogosResource_GetScrollableResourceContentRange(JNIEnv *env, jobject self, jlong nativePointer, jintArray retArray, jobject workState) { return (*env)->NewIntArray(env, 2); }
JNIEXPORT jint JNICALL Java_com_solvolio_digitallibrary_LogosResource_GetFirstDisplayArticle(JNIEnv *env, jobject self, jlong nativePointer) { return -1; }
JNIEXPORT jint JNICALL Java_com_solvolio_digitallibrary_LogosResource_GetNextArticleFromArticle(JNIEnv *env, jobject self, jlong nativePointer, jint articleNumber) { return -1; }
JNIEXPORT jint JNICALL Java_com_solvolio_digitallibrary_LogosResource_GetPreviousArticleFromArticle(JNIEnv *env, jobject self, jlong nativePointer, jint articleNumber) { return -1; }
JNIEXPORT jint JNICALL Java_com_solvolio_digitallibrary_LogosResource_GetDisplayArticleCount(JNIEnv *env, jobject self, jlong nativePointer) { return 0; }
JNIEXPORT jint JNICALL Java_com_solvolio_digitallibrary_LogosResource_GetSupportedDisplayFeaturesNative(JNIEnv *env, jobject self, jlong nativePointer) { return 0; }

/* com.solvolio.digitallibrary.LogosResourcePosition */
JNIEXPORT jstring JNICALL Java_com_solvolio_digitallibrary_LogosResourcePosition_lookupArticleId(JNIEnv *env, jobject self, jobject resource, jint article, jint offset) { return NULL; }
JNIEXPORT jint JNICALL Java_com_solvolio_digitallibrary_LogosResourcePosition_lookupIndexedOffset(JNIEnv *env, jobject self, jobject resource, jint article, jint offset) { return -1; }
JNIEXPORT jobject JNICALL Java_com_solvolio_digitallibrary_LogosResourcePosition_createPositionFromArticleOffsetContext(JNIEnv *env, jclass cls, jobject resource, jstring resourceVersion, jint article, jint offset, jstring contextText, jint offsetInContext, jint articleLength) { return NULL; }
JNIEXPORT jobject JNICALL Java_com_solvolio_digitallibrary_LogosResourcePosition_createArticlePositionFromArticleId(JNIEnv *env, jclass cls, jobject logosResource, jstring articleId) { return NULL; }
JNIEXPORT jobject JNICALL Java_com_solvolio_digitallibrary_LogosResourcePosition_createArticleStartPositionFromArticleId(JNIEnv *env, jclass cls, jobject logosResource, jstring articleId) { return NULL; }
JNIEXPORT jobject JNICALL Java_com_solvolio_digitallibrary_LogosResourcePosition_createPositionFromIndexedOffset(JNIEnv *env, jclass cls, jobject resource, jint indexedOffset) { return NULL; }
JNIEXPORT jfloat JNICALL Java_com_solvolio_digitallibrary_LogosResourcePosition_lookupRelativePosition(JNIEnv *env, jobject self, jobject resource, jint article, jint offset) { return 0; }
JNIEXPORT jstring JNICALL Java_com_solvolio_digitallibrary_LogosResourcePosition_getContext(JNIEnv *env, jobject self, jintArray articleLengthOutValue) { return NULL; }
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_LogosResourcePosition_nativeClassInit(JNIEnv *env, jclass cls) { return JNI_TRUE; }

/* com.solvolio.digitallibrary.LogosResourceTextRange */
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_LogosResourceTextRange_nativeClassInit(JNIEnv *env, jclass cls) { return JNI_TRUE; }

/* com.solvolio.digitallibrary.ResourceDisplaySettings */
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_ResourceDisplaySettings_nativeClassInit(JNIEnv *env, jclass cls) { return JNI_TRUE; }

/* com.solvolio.digitallibrary.search.LogosResourceSearcher */
JNIEXPORT jintArray JNICALL Java_com_solvolio_digitallibrary_search_LogosResourceSearcher_GetArticleRanges(JNIEnv *env, jobject self, jobject resource, jobject startPosition, jobject endPosition, jintArray rangeArticlesOffsetsTemp) { return empty_ranges(env, rangeArticlesOffsetsTemp); }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_search_LogosResourceSearcher_Search(JNIEnv *env, jobject self, jobject resource, jstring query, jobject startPosition, jint resultLimit, jint rangeArticlesIDsAndOffsetsCount, jintArray rangeArticlesIDsAndOffsets, jobject workState) { }

/* com.solvolio.digitallibrary.visualmarkup.NativeResourceMarkupUtility */
JNIEXPORT jlong JNICALL Java_com_solvolio_digitallibrary_visualmarkup_NativeResourceMarkupUtility_createMarkupGroup(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jlong JNICALL Java_com_solvolio_digitallibrary_visualmarkup_NativeResourceMarkupUtility_createTextInsertMarkup(JNIEnv *env, jclass cls, jstring contentXmlString, jint placementValue, jint styleValue, jint fontInheritanceValue) { return 0; }
JNIEXPORT jlong JNICALL Java_com_solvolio_digitallibrary_visualmarkup_NativeResourceMarkupUtility_createTextEffectMarkup(JNIEnv *env, jclass cls, jint color, jfloat cornerRadius, jint textEffectValue) { return 0; }
JNIEXPORT jlong JNICALL Java_com_solvolio_digitallibrary_visualmarkup_NativeResourceMarkupUtility_createBorderMarkup(JNIEnv *env, jclass cls, jint borderStyleValue, jint color, jfloat width, jint underlineOptions, jint lineTypeDecorator, jdouble lineOffset) { return 0; }
JNIEXPORT jlong JNICALL Java_com_solvolio_digitallibrary_visualmarkup_NativeResourceMarkupUtility_createImageMarkup(JNIEnv *env, jclass cls, jbyteArray imageData, jdouble pixelScale, jint positionValue, jint contentCurvatureValue, jstring borderStyleString, jboolean hasBorderColor, jint borderColor) { return 0; }
JNIEXPORT jlong JNICALL Java_com_solvolio_digitallibrary_visualmarkup_NativeResourceMarkupUtility_createFontPropertiesMarkup(JNIEnv *env, jclass cls, jstring fontFamily, jdouble fontSize, jint fontSizeTypeValue, jboolean hasColor, jint color, jboolean hasFontWeight, jint fontWeight, jboolean hasFontStyle, jboolean isItalic, jboolean hasCapitalization, jint capitalizationValue, jboolean hasVariant, jint variantValue) { return 0; }

/* com.solvolio.digitallibrary.visualmarkup.ResourceMarkup */
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_visualmarkup_ResourceMarkup_nativeClassInit(JNIEnv *env, jclass cls) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_visualmarkup_ResourceMarkup_nativeFree(JNIEnv *env, jclass cls, jlong compositon) { }

/* com.solvolio.digitallibrary.visualmarkup.ResourceMarkupGroup */
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_visualmarkup_ResourceMarkupGroup_nativeAddChildMarkup(JNIEnv *env, jclass cls, jlong group, jlong child) { }

/* com.solvolio.digitallibrary.visualmarkup.ResourceMarkupTarget */
JNIEXPORT jlong JNICALL Java_com_solvolio_digitallibrary_visualmarkup_ResourceMarkupTarget_nativeInit(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_visualmarkup_ResourceMarkupTarget_nativeClassInit(JNIEnv *env, jclass cls) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_com_solvolio_digitallibrary_visualmarkup_ResourceMarkupTarget_nativeFree(JNIEnv *env, jclass cls, jlong nativeMarkupTarget) { }

/* com.solvolio.digitallibrary.visualmarkup.ResourceMarkupTextRange */
JNIEXPORT jboolean JNICALL Java_com_solvolio_digitallibrary_visualmarkup_ResourceMarkupTextRange_nativeClassInit(JNIEnv *env, jclass cls) { return JNI_TRUE; }

/* com.solvolio.readersuite.reporting.CrashlyticsCrashReportManager */
JNIEXPORT void JNICALL Java_com_solvolio_readersuite_reporting_CrashlyticsCrashReportManager_NativeInit(JNIEnv *env, jclass cls) { }
JNIEXPORT void JNICALL Java_com_solvolio_readersuite_reporting_CrashlyticsCrashReportManager_NativeShutdown(JNIEnv *env, jclass cls) { }

/* com.solvolio.utility.WorkState */
JNIEXPORT jboolean JNICALL Java_com_solvolio_utility_WorkState_nativeClassInit(JNIEnv *env, jclass cls) { return JNI_TRUE; }
