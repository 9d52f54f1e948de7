/*
 * Abstract handle that ends a registration through unsubscribe; addTo appends the handle to a
 * caller-supplied list.
 */
package com.solvolio.architecture;

import java.util.List;

public abstract class Subscription {
    public abstract void unsubscribe();

    public final void addTo(List<Subscription> list) {
        list.add(this);
    }
}
