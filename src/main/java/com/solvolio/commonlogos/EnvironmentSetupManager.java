package com.solvolio.commonlogos;

/**
 * Interface for a manager that verifies and adds environment setup resources if necessary.
 */
public interface EnvironmentSetupManager {
    /**
     * Ensures that all required dependencies with the environment (e.g., DB) exist, attempts to add
     * them if necessary.
     */
    void ensureSetup();
}
