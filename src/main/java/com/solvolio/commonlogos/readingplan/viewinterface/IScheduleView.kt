/*
 * Schedule screen contract; it declares nothing beyond the shared progress and error callbacks.
 */
package com.solvolio.commonlogos.readingplan.viewinterface

interface IScheduleView : ICommonView{
}
