package com.solvolio.datatypes;

import com.solvolio.commonlogos.LogosServices;
import com.solvolio.utility.android.ApplicationUtility;

/**
 * Singleton class containing handy utilities for working with and getting instances of generic data types.
 */
public final class CommonDataTypes
{
    private static CommonDataTypes s_instance = new CommonDataTypes();

    public static CommonDataTypes getInstance()
    {
        return s_instance;
    }

    /**
     * Returns the DataTypeManager's Bible data type.
     */
    public IBibleDataType getBibleDataType()
    {
        return (IBibleDataType) getDataType("bible");
    }

    /**
     * Returns the DataTypeManager's DayOfYear data type.
     */
    public IDayOfYearDataType getDayOfYearDataType()
    {
        return (IDayOfYearDataType) getDataType("dayofyear");
    }

    /**
     * Returns the DataTypeManager's Page data type.
     */
    public IPageDataType getPageDataType()
    {
        return (IPageDataType) getDataType("page");
    }

    // + Private Methods

    private IDataType getDataType(String name)
    {
        IDataTypeManager dataTypeManager =
                LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext());
        return dataTypeManager.getDataType(name);
    }
}
