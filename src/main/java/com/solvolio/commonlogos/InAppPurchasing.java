/*
 * Holds whether in-app purchasing is allowed and passes the new value to every registered
 * callback, but only when the value actually changes; setting the same value again runs none.
 * Callbacks run synchronously on the caller's thread, in the order they were added.
 */
package com.solvolio.commonlogos;

import com.google.common.collect.Lists;
import com.solvolio.utility.RunnableOfT;

import java.util.List;

public final class InAppPurchasing
{
    public boolean allowInAppPurchasing()
    {
        return m_inAppPurchasing;
    }
    public void setInAppPurchasing(boolean inAppPurchasing)
    {
        if (m_inAppPurchasing != inAppPurchasing)
        {
            m_inAppPurchasing = inAppPurchasing;

            for (RunnableOfT<Boolean> inAppPurchaseCallback : m_inAppPurchasingChangedCallbacks)
            {
                inAppPurchaseCallback.run(allowInAppPurchasing());
            }
        }
    }

    private boolean m_inAppPurchasing;

    public void addInAppPurchasingChangedCallback(RunnableOfT<Boolean> inAppPurchasingChangedCallback)
    {
        m_inAppPurchasingChangedCallbacks.add(inAppPurchasingChangedCallback);
    }

    public void removeInAppPurchasingChangedCallback(RunnableOfT<Boolean> inAppPurchasingChangedCallback)
    {
        m_inAppPurchasingChangedCallbacks.remove(inAppPurchasingChangedCallback);
    }

    /**
     * A plain list: adding a callback twice makes it run twice, and remove drops only one
     * occurrence.
     */
    private final List<RunnableOfT<Boolean>> m_inAppPurchasingChangedCallbacks = Lists.newArrayList();
}
