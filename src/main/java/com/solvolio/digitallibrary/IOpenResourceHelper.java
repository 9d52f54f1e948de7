package com.solvolio.digitallibrary;

import com.solvolio.utility.UsedByNative;

/**
 * Interface for DigitalLibrary layer to access resource open capabilities.
 */
@UsedByNative
public interface IOpenResourceHelper {

    /**
     * @param resourceId the resource or alternate resource ID
     * @return the Resource, or null if the resource could not be located in the Library.
     */
    public Resource openResource(String resourceId);

    /**
     * @param resourceId the resource or alternate resource ID
     * @param showMessageOnDecryptionError whether or not to show a decryption error toast or not if a decryption error occurs.
     * @return the Resource, or null if the resource could not be located in the Library.
     */
    public Resource openResource(String resourceId, boolean showMessageOnDecryptionError);
}
