/*
 * Subscription that holds one listener and the list it was added to; unsubscribe removes that
 * listener from that list.
 */
package com.solvolio.architecture;

import java.util.List;

public class SubscriptionOfT<T> extends Subscription {
    private List<T> m_listeners;
    private T m_listener;

    public SubscriptionOfT(List<T> listeners, T listener) {
        this.m_listeners = listeners;
        this.m_listener = listener;
    }

    @Override
    public void unsubscribe() {
        List<T> listeners = this.m_listeners;
        if (listeners != null) {
            T listener = this.m_listener;
            if (listener != null) {
                listeners.remove(listener);
            }
        }
        // Both references are dropped after the first call, so a second unsubscribe does nothing
        // and the handle no longer keeps the list or the listener reachable.
        this.m_listeners = null;
        this.m_listener = null;
    }
}
