/*
 * Loads the native core library once through a lazily created singleton and feeds it
 * configuration. The setters forward values to native code under integer keys. initializeIcuData
 * points native code at an ICU data root: the system directory when the expected data file exists
 * there, otherwise a private app directory that the file is extracted into from a bundled zip
 * asset.
 */
package com.solvolio.digitallibrary;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipInputStream;

/**
 * This singleton is the entry point to the native Logos core library.
 */

public final class LogosCoreJniLibrary
{
    private static LogosCoreJniLibrary s_loadedLibrary = null;
    private File m_lrsystemDataDirectory;

    public static synchronized LogosCoreJniLibrary getInstance()
    {
        if (s_loadedLibrary == null)
        {
            s_loadedLibrary = new LogosCoreJniLibrary();
        }
        return s_loadedLibrary;
    }

    private LogosCoreJniLibrary()
    {
        // Loading happens in the constructor, so the first getInstance call fails if the library
        // cannot be loaded, and every native method depends on it.
        System.loadLibrary("LogosCoreJni");
    }
    
    public native boolean patchResource(String patchCommerceId, String llsFile, String storageRoot);

    private native void setNativeObject(int key, Object object);
    private static native void setIcuDataRoot(String icuDataRoot);

    public void setLrsystemDataDirectory(File lrsystemDataDirectory)
    {
        m_lrsystemDataDirectory = lrsystemDataDirectory;
        // A trailing "/" is appended, so "/data/x" is passed as "/data/x/".
        setNativeObject(0, m_lrsystemDataDirectory.getAbsolutePath() + "/");
    }

    public void setLibraryCatalog(ILibraryCatalog libraryCatalog)
    {
        setNativeObject(1, libraryCatalog);
    }

    public void initializeIcuData(Context context)
    {
        // The root passed on is the parent of the "icu" folder: "/system/usr" when
        // "/system/usr/icu/icudt53l.dat" exists.
        boolean icuDataExists = new File("/system/usr/icu/icudt53l.dat").exists();

        if (icuDataExists)
        {
            setIcuDataRoot("/system/usr");
        }
        else
        {
            setupCustomIcuData(context);
        }
    }

    private static void setupCustomIcuData(Context context)
    {
        File rootFile = context.getDir("dat", Context.MODE_PRIVATE);
        // The root is set before extraction and keeps the same layout, with the data file under
        // rootFile/icu; it is set even if extraction later fails.
        setIcuDataRoot(rootFile.getAbsolutePath());

        try
        {
            File customDataPath = new File(rootFile, "icu");

            if (!customDataPath.exists())
                customDataPath.mkdirs();

            File customIcuDataFile = new File(customDataPath, "icudt53l.dat");

            // Only the first zip entry is extracted. It is written to a temporary file and renamed
            // once complete, so an existing file is never replaced.
            if (!customIcuDataFile.exists())
            {
                ZipInputStream zis = new ZipInputStream(context.getAssets().open("icudt53l.zip"));
                zis.getNextEntry();

                File tempIcuDataFile = new File(customDataPath, "icudt53l.dat.tmp");
                OutputStream os = new FileOutputStream(tempIcuDataFile);
                byte[] buffer = new byte[1024];
                int byteCount;
                // read returns -1 at the end of the entry, which ends the loop.
                while ((byteCount = zis.read(buffer)) > 0) {
                    os.write(buffer, 0, byteCount);
                }

                zis.close();
                os.flush();
                os.close();
                if (!tempIcuDataFile.renameTo(customIcuDataFile))
                    Log.e("LogosCoreJniLibrary", "Error renaming icu data file");
            }
        }
        catch (Exception ex)
        {
            // Any failure is only logged, so the ICU root stays set while the data file may be
            // missing.
            Log.e("LogosCoreJniLibrary", "Error copying icu data file", ex);
        }
    }

    public native void initializeLogosLibrary() throws JniException;
}
