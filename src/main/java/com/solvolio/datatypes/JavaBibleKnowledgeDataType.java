/*
 * Declares the data type named "bk" and reports that it can parse references.
 */
package com.solvolio.datatypes;

public final class JavaBibleKnowledgeDataType extends JavaStandardDataType {
    JavaBibleKnowledgeDataType() {
        super("bk", true, false, false);
    }

    @Override
    public boolean canParse() {
        return true;
    }
}
