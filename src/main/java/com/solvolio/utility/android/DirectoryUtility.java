/*
 * Lazily creates and caches a directory tree on external storage: a data root under Android/data/
 * named after the package and holding a .nomedia marker, with an install branch
 * (lrsystemdatafiles, resources, resourceBaggage) and a cache branch (resources, resourceBaggage,
 * covers). Each getter reads a volatile field without locking and, only when it is null, calls a
 * synchronized init that checks again before building the path. Child inits call their parent's
 * getter, so parents are created first. Since all inits lock the same class monitor, these nested
 * calls re-enter the lock rather than deadlocking.
 */
package com.solvolio.utility.android;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public final class DirectoryUtility
{
    /**
     * Volatile so that the unlocked null check in each getter sees a reference assigned by another
     * thread.
     */
    private static volatile File s_externalDataDirectory;
    private static volatile File s_externalCacheDirectory;

    private static volatile File s_installDirectory;
    private static volatile File s_lrSystemDataFilesDirectory;
    private static volatile File s_resourceInstallDirectory;
    private static volatile File s_resourceBaggageDirectory;

    private static volatile File s_resourceCacheDirectory;
    private static volatile File s_resourceBaggageCacheDirectory;
    private static volatile File s_coverImageCacheDirectory;

    public static File getExternalDataDirectory() {
        // This fast path takes no lock once the field is set; only the first callers enter the
        // synchronized init.
        if (s_externalDataDirectory == null) {
            initExternalDataDirectory();
        }

        return s_externalDataDirectory;
    }
    
    /**
     * Static synchronized methods lock the class object, and the repeated null check stops two
     * threads that both saw null from building the directory twice.
     */
    private synchronized static void initExternalDataDirectory() {
        if (s_externalDataDirectory == null) {

            // Called for its side effect of creating the app's external files directory; the result is not used.
            ApplicationUtility.getApplicationContext().getExternalFilesDir(null);

            // For package com.example.app this resolves to <external
            // storage>/Android/data/com.example.app/.
            s_externalDataDirectory = new File(Environment.getExternalStorageDirectory(), "Android/data/" + ApplicationUtility.getPackageName() + "/");
            // The return value of mkdirs is not examined, here or in any init below, so callers
            // receive the path whether or not the directory exists.
            s_externalDataDirectory.mkdirs();
            
            File nomedia = new File(s_externalDataDirectory, ".nomedia");
            // The marker is created only once; an existing file is left alone.
            if (!nomedia.exists())
            {
                try {
                    nomedia.createNewFile();
                }
                catch (IOException ex)
                {
                    // A failure is logged but not thrown, so the data directory is still returned
                    // without the marker.
                    Log.e("DirectoryUtility", "Could not create .nomedia file", ex);
                }
            }
        }
    }

    public static File getExternalCacheDirectory()
    {
        if (s_externalCacheDirectory == null) initExternalCacheDirectory();
        return s_externalCacheDirectory;
    }

    private synchronized static void initExternalCacheDirectory()
    {
        if (s_externalCacheDirectory == null)
        {
            // The call chain builds each missing ancestor first: getResourceCacheDirectory calls
            // getExternalCacheDirectory, which calls getExternalDataDirectory.
            s_externalCacheDirectory = new File(getExternalDataDirectory(), "cache");
            s_externalCacheDirectory.mkdirs();
        }
    }

    public static File getInstallDirectory()
    {
        if (s_installDirectory == null) initiInstallDirectory();
        return s_installDirectory;
    }
    
    private synchronized static void initiInstallDirectory()
    {
        if (s_installDirectory == null)
        {
            // The install branch sits directly under the data root, beside cache.
            s_installDirectory = new File(getExternalDataDirectory(), "install");
            s_installDirectory.mkdirs();
        }
    }
    
    public static File getLrSystemDataFilesDirectory()
    {
        if (s_lrSystemDataFilesDirectory == null) initLrSystemDataFilesDirectory();
        return s_lrSystemDataFilesDirectory;
    }
    
    private synchronized static void initLrSystemDataFilesDirectory()
    {
        if (s_lrSystemDataFilesDirectory == null)
        {
            // The children of install are resolved through getInstallDirectory, so requesting one
            // creates install and the data root if needed.
            s_lrSystemDataFilesDirectory = new File(getInstallDirectory(), "lrsystemdatafiles");
            s_lrSystemDataFilesDirectory.mkdirs();
        }
    }
    
    public static File getResourceInstallDirectory()
    {
        if (s_resourceInstallDirectory == null) initResourceInstallDirectory();
        return s_resourceInstallDirectory;
    }
    
    private synchronized static void initResourceInstallDirectory()
    {
        if (s_resourceInstallDirectory == null)
        {
            s_resourceInstallDirectory = new File(getInstallDirectory(), "resources");
            s_resourceInstallDirectory.mkdirs();
        }
    }

    public static File getResourceCacheDirectory()
    {
        if (s_resourceCacheDirectory == null) initResourceCacheDirectory();
        return s_resourceCacheDirectory;
    }
    
    private synchronized static void initResourceCacheDirectory()
    {
        if (s_resourceCacheDirectory == null)
        {
            // The cache branch also has a resources folder, separate from install/resources.
            s_resourceCacheDirectory = new File(getExternalCacheDirectory(), "resources");
            s_resourceCacheDirectory.mkdirs();
        }
    }

    public static File getResourceBaggageDirectory()
    {
        if (s_resourceBaggageDirectory == null) initResourceBaggageDirectory();
        return s_resourceBaggageDirectory;
    }

    private synchronized static void initResourceBaggageDirectory()
    {
        if (s_resourceBaggageDirectory == null)
        {
            s_resourceBaggageDirectory = new File(getInstallDirectory(), "resourceBaggage");
            s_resourceBaggageDirectory.mkdirs();
        }
    }

    public static File getResourceBaggageCacheDirectory()
    {
        if (s_resourceBaggageCacheDirectory == null) initResourceBaggageCacheDirectory();
        return s_resourceBaggageCacheDirectory;
    }

    private synchronized static void initResourceBaggageCacheDirectory()
    {
        if (s_resourceBaggageCacheDirectory == null)
        {
            s_resourceBaggageCacheDirectory = new File(getExternalCacheDirectory(), "resourceBaggage");
            s_resourceBaggageCacheDirectory.mkdirs();
        }
    }
    
    public static File getCoverImageCacheDirectory()
    {
        if (s_coverImageCacheDirectory == null) initCoverImageCacheDirectory();
        return s_coverImageCacheDirectory;
    }

    private synchronized static void initCoverImageCacheDirectory()
    {
        if (s_coverImageCacheDirectory == null)
        {
            // Cover images are cached under cache/covers.
            s_coverImageCacheDirectory = new File(getExternalCacheDirectory(), "covers");
            s_coverImageCacheDirectory.mkdirs();
        }
    }
    
    // Private constructor to prevent instantiation.
    private DirectoryUtility() {}
}
