package com.solvolio.utility;

import com.solvolio.digitallibrary.LogosCoreJniLibrary;

/** Object given to asynchronous operations to allow for cancellation. Used by native code. */
@UsedByNative
public abstract class WorkState implements IWorkState {

    // Static constructor
    static {
        // Load the native library
        LogosCoreJniLibrary.getInstance();

        // Initialize static state and classes for use by the native methods below.
        if (!nativeClassInit()) {
            // Failing here aborts class initialization, so later uses of WorkState fail with
            // NoClassDefFoundError rather than reaching native methods half set up.
            throw new RuntimeException("native init failed");
        }
    }

    /**
     * Initialize References to the native objects that this managed class relies on.
     * @return Whether the native class is initialized successfully.
     */
    private static native boolean nativeClassInit();

    /** Cancel in-progress work. */
    public abstract void cancel();
    @Override
    public abstract boolean isCancelled();

    /** Never cancelled. */
    public static final WorkState NONE = new WorkState() {
        @Override
        public void cancel() {
        }
        @Override
        public boolean isCancelled() {
            // Cancel does nothing, so this shared instance can be handed to any number of
            // operations without one affecting another.
            return false;
        }
    };
}
