package com.solvolio.commonlogos.readingplan.presenter

/** An exception carrying an app message. */
class MessageException(val appMessage: String) : RuntimeException(appMessage)
