/*
 * Guide key wrapping a Bible reference object. It is named "Reference" and saves the reference's
 * string form under the "Reference" parameter. create and loadCore both rebuild the object through
 * the data type manager's tryLoadReference. When loading fails, create logs a warning and returns
 * null, while loadCore throws. Equality and hash code depend only on the wrapped reference.
 */
package com.solvolio.commonlogos.guides;

import android.util.Log;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.utility.HashCodeUtility;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.android.ApplicationUtility;

public final class ReferenceGuideKey extends GuideKey
{
    //region Creation

    public static ReferenceGuideKey create(ParametersDictionary parametersDictionary)
    {
        String refString = parametersDictionary.get("Reference");
        IDataTypeReference refObj = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())
                .tryLoadReference(refString);
        if (refObj == null)
        {
            Log.w("ReferenceGuideKey", "Could not load reference from parameters: " + refString);
            return null;
        }

        return new ReferenceGuideKey(refObj);
    }

    public ReferenceGuideKey (IDataTypeReference reference)
    {
        super("Reference");

        // A null reference is rejected here, so saveCore can call saveToString without a check.
        Preconditions.checkNotNull(reference);
        this.m_reference = reference;
    }

    //endregion Creation

    //region Implementation

    public IDataTypeReference getReference()
    {
        return this.m_reference;
    }

    @Override
    public String render()
    {
        return this.m_reference != null ? this.m_reference.renderCurrentLocalePlainText() : "";
    }

    //region Object

    @Override
    public boolean equals(Object obj)
    {
        boolean equals = false;

        if (this == obj)
        {
            equals = true;
        }
        else if (obj != null && ReferenceGuideKey.class.equals(obj.getClass()))
        {
            // Objects.equal defers to the reference's own equals.
            equals = Objects.equal(this.m_reference, ((ReferenceGuideKey) obj).m_reference);
        }

        return equals;
    }

    @Override
    public int hashCode()
    {
        return HashCodeUtility.getHashCode(this.m_reference);
    }

    //endregion Object

    //endregion Implementation

    //region Privates

    private IDataTypeReference m_reference;

    //endregion Privates

    //region Overrides NamedParametersDictionary

    @Override
    protected void loadCore(ParametersDictionary parametersDictionary)
    {
        String refString = parametersDictionary.get("Reference");
        IDataTypeReference reference = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())
                .tryLoadReference(refString);
        this.m_reference = reference;
        // Throws NullPointerException when the saved string no longer loads.
        Preconditions.checkNotNull(reference);
    }

    @Override
    protected void saveCore(ParametersDictionary parametersDictionary)
    {
        // Writes the reference's saved string, which create and loadCore read back through
        // tryLoadReference.
        parametersDictionary.put("Reference", this.m_reference.saveToString());
    }

    //endregion Overrides NamedParametersDictionary
}
