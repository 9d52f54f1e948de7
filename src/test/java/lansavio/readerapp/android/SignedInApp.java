/*
 * arrange writes the preferences of a signed-in local account and marks initialization done, in
 * that order. catalogHolds builds a complete ResourceMetadata record and stores it in the library
 * catalog by reflection, calling the catalog helper's submitRecords. Both read the running
 * Application from Robolectric, so they must be called after it has started.
 */
package lansavio.readerapp.android;

import android.content.Context;

import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.digitallibrary.web.LanguageSpecificString;
import com.solvolio.digitallibrary.web.LanguageSpecificXml;
import com.solvolio.digitallibrary.web.MilestoneIndex;
import com.solvolio.digitallibrary.web.QualifiedString;
import com.solvolio.digitallibrary.web.ResourceMetadata;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;

/**
 * Test arrangement for the jobs that begin behind sign-in: the app holds a signed-in local account
 * (the preferences OurAccountManager writes when a sign-in succeeds, with the access credentials
 * the account server handed out cached as getAuthToken caches them) and its initialization has
 * run, as SignInActivity leaves it. Without those credentials every authorized request would fail
 * to fetch them and start the sign-in prompt from a background thread, racing the main screen's
 * own activity starts. Sign-in itself is tested through the account server's stand-in.
 */
public final class SignedInApp {
    /**
     * One id is used for the cookie, the user id and the cached token, so all three name the same
     * user.
     */
    public static final int USER_ID = 4242;

    private SignedInApp() {
    }

    public static void arrange() {
        Context context = RuntimeEnvironment.getApplication();
        // commit, unlike apply, writes before it returns, so the account is in place before
        // initialization is marked done below.
        context.getSharedPreferences("OurAccountManager", Context.MODE_PRIVATE).edit()
                .putBoolean("UseLocalStorage", true)
                .putString("SsoCookie", "sso=" + USER_ID)
                .putInt("UserId", USER_ID)
                .putString("authtoken", "{\"userId\":" + USER_ID + ",\"accessCredentials\":{\"token\":\"t1\",\"secret\":\"s1\"}}")
                .commit();
        // Marked only after the account is stored, so work that begins once initialization is done
        // finds a signed-in user.
        LogosServices.getInitializationManager(context).onInitialized();
    }

    /**
     * The catalog holds the resource's metadata as the library update stores it. The update itself
     * begins with a licence refresh, which the licence stand-in always refuses, so it is arranged here.
     */
    public static void catalogHolds(String resourceId, String title, String type) throws Exception {
        // Every field is filled, with empty arrays, empty strings or zero where there is no value,
        // rather than being left null.
        ResourceMetadata metadata = new ResourceMetadata();
        LanguageSpecificString titleString = new LanguageSpecificString();
        titleString.language = "en";
        titleString.value = title;
        metadata.resourceId = resourceId;
        metadata.titles = new LanguageSpecificString[] { titleString };
        metadata.abbreviatedTitles = new LanguageSpecificString[0];
        // One empty array serves all five fields; the next line does the same for the two
        // QualifiedString fields.
        metadata.authors = metadata.publishers = metadata.supportedPlatforms = metadata.traits = metadata.communityTags = new String[0];
        metadata.alternateIds = metadata.subjects = new QualifiedString[0];
        metadata.citationFields = new HashMap<>();
        metadata.communityRating = 0.;
        metadata.copyright = metadata.extendedCopyright = metadata.electronicPublicationDate = metadata.publicationDate = metadata.series = "";
        metadata.descriptions = new LanguageSpecificXml[0];
        metadata.languages = new String[] { "en" };
        metadata.metadataLanguage = "en";
        metadata.milestoneIndexes = new MilestoneIndex[0];
        metadata.bundleVersion = 0;
        metadata.resourceType = type;
        metadata.version = "2024-01-01T00:00:00Z";
        // Colons in the resource id become underscores in the file path, so "a:b" gives a path
        // segment "a_b".
        metadata.resourceFileUrl = URI.create("https://resources.logoscdn.com/" + resourceId.replace(':', '_') + "/2024-01-01T00_00_00Z/resource.lbxlls");
        Object catalog = CommonLogosServices.getLibraryCatalog();
        // getDeclaredField finds only fields declared on the catalog's runtime class itself, so
        // this fails with NoSuchFieldException if that class or the field's name changes.
        Field helper = catalog.getClass().getDeclaredField("m_dbHelper");
        helper.setAccessible(true);
        // The method is looked up on the helper field's declared type, with the exact parameter
        // type Iterable.
        Method submit = helper.getType().getDeclaredMethod("submitRecords", Iterable.class);
        submit.setAccessible(true);
        // Stores the one record, as a list of one.
        submit.invoke(helper.get(catalog), Collections.singletonList(metadata));
    }
}
