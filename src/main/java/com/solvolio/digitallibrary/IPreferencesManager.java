package com.solvolio.digitallibrary;

public interface IPreferencesManager {

    /**
     * Stores a boolean preference under the given name.
     */
    public void setPreference(String name, boolean value);

    public void setPreference(String preferenceName, Object preferenceValue);

    /**
     * Reads a boolean preference by name.
     */
    public boolean getPreference(String preferenceName);

    /**
     * Reads a preference and returns it as the requested type.
     */
    public <T> T getPreference(String preferenceName, Class<T> preferenceType);

    public void removePreference(String preferenceName);

    /**
     * Gets the last opened position of a resource.
     *
     * @param resource the resource
     * @return the last opened position of the resource, or null if there is nothing stored.
     */
    public ResourcePosition getLastPosition(Resource resource);

    /**
     * Saves the file path used for the last opened position of a resource.
     *
     * @param resourceId the resource or alternate resource ID
     * @param path       the file path to save for the last opened position of a resource
     */
    public void setLastPosition(String resourceId, String path);

    /**
     * Registered listeners are notified when preferences change; remove them with
     * removePreferencesChangedListener.
     */
    public void addPreferencesChangedListener(PreferencesChangedListener listener);

    public void removePreferencesChangedListener(PreferencesChangedListener listener);

    /**
     * Gets the feedback level setting.
     */
    public FeedbackLevel getFeedbackLevel();

    /**
     * Sets the feedback level setting.
     */
    public void setFeedbackLevel(FeedbackLevel feedbackLevel);
}
