/*
 * Abstract position within a resource, ordered through Comparable. Subclasses give its article,
 * offsets and relative place. saveToString serializes it as a parameters string: it writes the
 * resource id and version under the Resource and Version keys, then lets the subclass add its own
 * fields through addPersistableProperties. The work happens while a SinaiLock keyed by the
 * resource id is held.
 */
package com.solvolio.digitallibrary;

import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.utility.KeepForProguard;
import com.solvolio.utility.ParametersDictionary;

/**
 * This class represents a position inside of a resource.
 */
@KeepForProguard
public abstract class ResourcePosition implements Comparable<ResourcePosition> {

    //================================ Fields ================================

    protected static final String KEY_RESOURCE = "Resource";
    protected static final String KEY_VERSION = "Version";

    //================================ Constructors ================================

    protected ResourcePosition(Resource resource) {
        // Only checks for null; the resource is not stored, so each subclass must keep it for
        // getResource.
        if (resource == null)
            throw new IllegalArgumentException("resource");
    }

    //================================ Public Methods ================================

    public abstract Resource getResource();

    public abstract String getArticleName();

    public abstract int getArticleNumber();

    public abstract int getIndexedOffset() throws ResourcePositionLoadException;

    public abstract Float getRelativePosition();

    /**
     * @return The position serialized as a parameters string.
     */
    public String saveToString()
    {
        final String resourceId = getResource().getResourceId();
        // The lock is held over every read of the resource and over addPersistableProperties, and
        // released when the try block exits.
        try (CloseableLock lock = SinaiLock.INSTANCE.lock(resourceId))
        {
            ParametersDictionary parameters = new ParametersDictionary();

            parameters.put(KEY_RESOURCE, resourceId);
            parameters.put(KEY_VERSION, getResource().getVersion());

            addPersistableProperties(parameters);

            return parameters.toString();
        }
    }

    /**
     * Write all necessary position properties into the parameters dictionary.
     */
    protected abstract void addPersistableProperties(ParametersDictionary writer);
}
