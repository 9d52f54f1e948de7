/*
 * Abstract base that gives each unit of work its own state object, created with the instance and
 * read through getWorkState.
 */
package com.solvolio.utility.android;

import com.solvolio.utility.WorkState;

/**
 * Represents a unit of work.
 */
abstract public class WorkUnit
{
    public WorkUnit()
    {
    }

    /**
     * Gets the current state of the work unit.
     */
    public WorkState getWorkState()
    {
        return m_state;
    }

    private WorkState m_state = new StandardWorkState();
}
