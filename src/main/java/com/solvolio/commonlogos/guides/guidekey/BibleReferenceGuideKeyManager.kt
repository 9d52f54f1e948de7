/*
 * Abstract base for guide key managers that declares nothing beyond the interface.
 */
package com.solvolio.commonlogos.guides.guidekey

abstract class BibleReferenceGuideKeyManager : GuideKeyManager
