package com.solvolio.commonlogos.library.resources.presenter

// Consumers should assign a callback to changeListener which will be called on changes in downloads status
