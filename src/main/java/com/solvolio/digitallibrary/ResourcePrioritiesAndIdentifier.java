/*
 * Immutable holder for a resource id together with whether the user prioritized it and its
 * milestone priority.
 */
package com.solvolio.digitallibrary;

public class ResourcePrioritiesAndIdentifier {
    private final boolean m_isUserPrioritized;
    private final double m_milestonePriority;
    private final String m_resourceId;

    public ResourcePrioritiesAndIdentifier(boolean isUserPrioritized, double milestonePriority, String resourceId) {
        m_isUserPrioritized = isUserPrioritized;
        m_milestonePriority = milestonePriority;
        m_resourceId = resourceId;
    }

    public boolean getIsUserPrioritized() { return m_isUserPrioritized; }
    public double getMilestonePriority() { return m_milestonePriority; }
    public String getResourceId() { return m_resourceId; }
}
