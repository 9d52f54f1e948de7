/*
 * Routes lifecycle events to a BackButtonLifecycleObserver. It calls resume on ON_RESUME and pause
 * on ON_PAUSE, and ignores every other event. When a MethodCallsLogger is passed, each call first
 * needs its approval, given the method name and the argument 1.
 */
package com.solvolio.architecture;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class BackButtonLifecycleObserver_LifecycleAdapter implements GeneratedAdapter {
    final BackButtonLifecycleObserver mReceiver;

    BackButtonLifecycleObserver_LifecycleAdapter(BackButtonLifecycleObserver receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean logAny = logger != null;
        // The any-event pass does nothing here; only the specific-event pass can reach resume or
        // pause.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (!logAny || logger.approveCall("resume", 1)) {
                this.mReceiver.resume();
            }
        } else if (event == Lifecycle.Event.ON_PAUSE && (!logAny || logger.approveCall("pause", 1))) {
            this.mReceiver.pause();
        }
    }
}
