/*
 * Declares an empty singleton object that has no members.
 */
package com.solvolio.commonlogos.prayers.view

object Constants
