package com.solvolio.digitallibrary;

import com.solvolio.utility.HashCodeUtility;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Identifies the set of resource fields requested by the {@link ILibraryCatalog#getAllResourceInfo(ResourceFieldSet)}
 * and {@link ILibraryCatalog#getResourceInfo(String, ResourceFieldSet)} methods.
 */
public final class ResourceFieldSet
{
    /**
     * Creates a new <code>ResourceFieldSet</code> using the specified fields.
     *
     * @param fields One or more fields to be requested.
     */
    public ResourceFieldSet(ResourceField...fields)
    {
        // A call with no arguments gives an empty set; an explicit null array fails inside
        // Arrays.asList.
        this(Arrays.asList(fields));
    }

    /**
     * Creates a new <code>ResourceFieldSet</code> using the specified collection of fields.
     *
     * @param fields  The collection of fields.
     */
    public ResourceFieldSet(Collection<ResourceField> fields)
    {
        // Copies the fields, so later changes to the caller's collection have no effect;
        // duplicates collapse and null gives an empty set.
        m_fields = (fields != null) ? Collections.unmodifiableSet(new HashSet<ResourceField>(fields)) : Collections.<ResourceField>emptySet();
    }

    /**
     * Gets the {@link ResourceField}s in this set.
     *
     * @return The {@link ResourceField}s in this set.
     */
    public Set<ResourceField> getFields() { return m_fields; }

    /**
     * Whether the specified {@link ResourceField} is present in this set.
     *
     * @param field  The field to test.
     *
     * @return <code>true</code> if the field is present in the set; otherwise
     *         <code>false</code>.
     */
    public boolean hasField(ResourceField field)
    {
        return m_fields.contains(field);
    }

    /**
     * Creates a new <code>ResourceFieldSet</code> which represents the union
     * of this set and the specified fields.
     *
     * @param fields The fields to append.
     *
     * @return A new <code>ResourceFieldSet</code> which represents the union of
     *         this set with the specified fields.
     */
    public ResourceFieldSet union(ResourceField...fields)
    {
        // Unlike the constructor, a null argument here is rejected rather than treated as empty.
        if (fields == null)
            throw new IllegalArgumentException("fields");

        Set<ResourceField> allFields = new HashSet<ResourceField>(m_fields);
        for (ResourceField field : fields)
            allFields.add(field);

        // Returns a new set; this instance is never modified.
        return new ResourceFieldSet(allFields);
    }

    /**
     * Gets the count of the number of {@link ResourceField}s in this set.
     */
    public int getFieldCount()
    {
        return m_fields.size();
    }

    /**
     * Empty set, built through the varargs constructor with no arguments.
     */
    public static final ResourceFieldSet NONE = new ResourceFieldSet();

    /**
     * Predefined set with only RESOURCE_ID.
     */
    public static final ResourceFieldSet RESOURCE_ID = new ResourceFieldSet(ResourceField.RESOURCE_ID);

    /**
     * Predefined set with all fields.
     */
    public static final ResourceFieldSet ALL_FIELDS = new ResourceFieldSet(ResourceField.values());

    /**
     * Never null, since the constructor always assigns a set.
     */
    final Set<ResourceField> m_fields;

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;

        if (!(o instanceof ResourceFieldSet))
            return false;

        ResourceFieldSet that = (ResourceFieldSet)o;
        if (m_fields == null)
            return (that.m_fields == null);

        // With equal sizes, containsAll is enough for set equality.
        return (that.m_fields != null && m_fields.size() == that.m_fields.size() && m_fields.containsAll(that.m_fields));
    }

    @Override
    public int hashCode()
    {
        // An empty set hashes to 0, so NONE and any other empty set share a hash code.
        if (m_fields == null || m_fields.size() == 0)
            return 0;

        // Combines element hashes in iteration order; equal sets built from HashSets of the same
        // enum values iterate alike.
        int[] hashCodes = new int[m_fields.size()];
        int i = 0;
        for (ResourceField field : m_fields)
            hashCodes[i++] = field.hashCode();

        return HashCodeUtility.combineHashCodes(hashCodes);
    }
}
