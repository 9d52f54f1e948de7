/*
 * Memberless marker type that the reading-plans list row models implement, so one list can hold
 * either kind.
 */
package com.solvolio.commonlogos.library.reading.model

interface IReadingPlansListItemInfo
