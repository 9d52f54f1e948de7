/*
 * Declares a Constants object that has no members.
 */
package com.solvolio.commonlogos.readingplan.view

object Constants
