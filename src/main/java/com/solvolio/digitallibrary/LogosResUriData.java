package com.solvolio.digitallibrary;

import com.solvolio.datatypes.IDataTypeReference;

/**
 * Represents the arguments needed to construct a LogosResUri object.
 */
public final class LogosResUriData {

    /**
     * Plain mutable holder. Validation and resource ID normalization happen only when it is passed
     * to LogosResUri.
     */
    public String resourceId;
    public String article;
    public String position;
    public IDataTypeReference reference;
    public String headword;
    public IDataTypeReference overrideReference;
    public Integer offset;
}
