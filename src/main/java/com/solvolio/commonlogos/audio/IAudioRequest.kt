package com.solvolio.commonlogos.audio

/**
 * The request type that AudioController.requestNavigation takes.
 */
typealias IAudioRequest = AudioRequest
