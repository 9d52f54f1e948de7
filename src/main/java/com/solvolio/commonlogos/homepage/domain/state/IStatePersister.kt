package com.solvolio.commonlogos.homepage.domain.state

/**
 * Defines the interface for saving state.
 */
public interface IStatePersister {
    /**
     * Implementations must let get return a value just saved under the same name.
     */
    public fun save(name: String, value: String)
    public operator fun get(name: String): String?
    public fun reset(name: String)
}
