package com.solvolio.commonlogos.homepage.viewinterface

/**
 *  common contract for homepage views
 */
interface IHomepageView {
}
