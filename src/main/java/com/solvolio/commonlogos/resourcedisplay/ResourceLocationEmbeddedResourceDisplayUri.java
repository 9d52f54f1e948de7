/*
 * An embedded display URI naming a resource location through three string parameters: resource id,
 * position and reference. It is built either directly from values, with nulls replaced by empty
 * strings, or through create(), which calls load on a fresh instance. loadCore and saveCore read
 * and write those fields under the same three keys.
 */
package com.solvolio.commonlogos.resourcedisplay;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.StringUtility;

/** Identifies a location in a resource. */
public class ResourceLocationEmbeddedResourceDisplayUri extends EmbeddedResourceDisplayUri {

    public static ResourceLocationEmbeddedResourceDisplayUri create(ParametersDictionary parametersDictionary) {
        ResourceLocationEmbeddedResourceDisplayUri uri = new ResourceLocationEmbeddedResourceDisplayUri();

        uri.load(parametersDictionary);

        return uri;
    }

    public ResourceLocationEmbeddedResourceDisplayUri(@NonNull String resourceId, @NonNull String position, final String reference) {
        // Chains to the private constructor so the name "ResourceLocation" is passed to the base.
        // That is the same name the base dispatcher matches.
        this();

        m_resourceId = StringUtility.emptyIfNull(resourceId);
        m_position = StringUtility.emptyIfNull(position);
        m_reference = StringUtility.emptyIfNull(reference);
    }

    public String getResourceId() {
        return m_resourceId;
    }

    public String getPosition() {
        return m_position;
    }

    public String getReference() {
        return m_reference;
    }

    /**
     * Subclasses that override this must call it so the three fields are still read.
     */
    @CallSuper
    @Override
    protected void loadCore(ParametersDictionary parametersDictionary) {
        // Values are taken straight from the dictionary, without the empty-string defaulting the
        // public constructor applies.
        m_resourceId = parametersDictionary.get(ResourceIdParameterName);
        m_position = parametersDictionary.get(PositionParameterName);
        m_reference = parametersDictionary.get(ReferenceParameterName);
    }

    @CallSuper
    @Override
    protected void saveCore(ParametersDictionary parameterDictionary) {
        parameterDictionary.put(ResourceIdParameterName, m_resourceId);
        parameterDictionary.put(PositionParameterName, m_position);
        parameterDictionary.put(ReferenceParameterName, m_reference);
    }

    private ResourceLocationEmbeddedResourceDisplayUri() {
        super("ResourceLocation");
    }

    private String m_resourceId;
    private String m_position;
    private String m_reference;

    private static final String ResourceIdParameterName = "ResourceId";
    private static final String PositionParameterName = "Position";
    private static final String ReferenceParameterName = "Reference";
}
