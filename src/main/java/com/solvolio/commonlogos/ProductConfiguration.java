/*
 * Serves as the base for per-product settings: subclasses supply ids, addresses, credentials and
 * feature lists through abstract methods, and the defaults here cover everything else. The
 * constructor stores the context and builds the event tracker once, and getEventTracker returns
 * that same instance every time. Some values are derived. Drawer groups are filtered against the
 * set of features that need the embedded .NET runtime unless that runtime is present. Supported
 * document kinds are cached by name on first use. The install URI depends on which installer the
 * package manifest reports. EmbeddedResourceInfo describes resources shipped in assets and opens
 * them through the enclosing configuration's context.
 */
package com.solvolio.commonlogos;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.solvolio.commonlogos.app.AppFeature;
import com.solvolio.commonlogos.app.AppFeatureInfo;
import com.solvolio.commonlogos.app.DrawerFeatureGroup;
import com.solvolio.commonlogos.app.LibraryFilter;
import com.solvolio.commonlogos.app.MainActivity;
import com.solvolio.commonlogos.documents.DocumentKind;
import com.solvolio.commonlogos.eventtracker.GoogleConversionEventTracker;
import com.solvolio.commonlogos.eventtracker.IEventTracker;
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind;
import com.solvolio.digitallibrary.web.LanguageSpecificString;
import com.solvolio.digitallibrary.web.ResourceFileInfo;
import com.solvolio.dotnet.DotNetInstantiator;
import com.solvolio.utility.android.AppStoreProvider;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.PackageManifest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contains methods that provide product-specific common functionality.
 * Common will use instance of this class.
 */
@SuppressWarnings("unused") // Methods can be used in subclasses
@Keep
public abstract class ProductConfiguration implements ISharedProductConfiguration {
    protected ProductConfiguration(Context context) {
       m_context = context;
       // createEventTracker runs inside this constructor, so an override runs before the
       // subclass's own field initializers and must not depend on them.
       m_eventTracker = this.createEventTracker();
    }

    protected Context getContext() {
        return m_context;
    }

    public boolean getAdmEnabled() {
        return false;
    }

    public boolean isBibleApp() {
        return true;
    }

    public boolean isTestApp() {
        return false;
    }

    public boolean isStudyBible() {
        return false;
    }

    public boolean isLiturgicalApp() {
        return false;
    }

    public boolean isChinaApp() {
        return false;
    }

    public boolean getInlineFootnotesDefault() {
        // Inline footnotes are on by default except on small displays.
        return !ApplicationUtility.isSmallDisplay();
    }

    public String getDefaultBibleReference() {
        return "bible.64.1.1";
    }

    @NonNull
    public abstract String getDefaultBibleResourceId();

    public boolean hasPreferredBibleChooser() {
        return true;
    }

    public abstract String getMessagesFeedId();

    public String getRemoteMessagesFeedId() {
        return null;
    }

    public abstract String getLogosWebsiteAppUrl();

    public boolean hasSignInAppImages() {
        return true;
    }

    @NonNull
    public abstract String getNewsFeedListId();

    public boolean showOnboarding() { return false; }

    @NonNull
    public abstract String getRegistrationUrl();

    @NonNull
    public abstract String getRegistrationApplicationName();

    public String getProductAuthorizationResourceId() {
        return null;
    }

    public abstract String getConsumerToken();

    public abstract String getConsumerSecret();

    public abstract boolean supportsAnonymousAuthentication();

    public abstract boolean supportsSignals();

    public boolean supportsInAppStore() {
        return true;
    }

    public IEventTracker getEventTracker() {
        return m_eventTracker;
    }

    protected IEventTracker createEventTracker() {
        // The default tracker is built with an empty immutable map.
        return new GoogleConversionEventTracker(ImmutableMap.of());
    }

    public boolean isXamarinEmbedded() {
        // This is checked on every call rather than cached, so it reflects whether
        // DotNetInstantiator currently has an instance.
        return DotNetInstantiator.getInstance() != null;
    }

    public boolean hasCommunityNotes() {
        return true;
    }

    public boolean isPanelLinkingOnByDefault() {
        return false;
    }

    public abstract boolean supportsBibleSearch();

    @Override
    public abstract boolean supportsReadingPlans();

    public boolean isReadingPlansEnabledByDefault() { return true; }

    public String getProductStoreFront() {
        return null;
    }

    public Integer getDefaultLogosBasicSku() {
        return null;
    }

    public Map<String, Integer> getLogosBasicSkuByLanguage() {
        return null;
    }

    public abstract String getProductUrl();

    public boolean hasBibleButton() {
        return true;
    }

    public boolean shouldUnlockLogosBasic() {
        return false;
    }

    public String getSupportEmail() {
        return "customerservice@company.example";
    }

    public String getSupportVideosUrl() {
        return "https://www.product.example/training/android";
    }

    public String getFeedbackUrl() {
        return "https://feedback.company.example/boards/mobile-app";
    }

    public String getForumUrl() {
        return "https://community.product.example/forums/156.aspx";
    }

    public String getKnowledgebaseUrl() {
        return "https://www.product.example/support/android";
    }

    @Override
    public String getWebAppUrl() {
        return "https://app.product.example";
    }

    public String getGcmSenderId() {
        return null;
    }

    public abstract String getProductName();

    public abstract boolean hasTextComparison();

    public abstract List<DocumentKind> getDocumentListDocumentKinds();

    public String getTwitterSharingHandle() {
        // Read from the context's string resources on each call, so the value follows the app's
        // resource qualifiers, such as locale.
        return m_context.getResources().getString(R.string.twitter_sharing_handle);
    }

    public String getTwitterUrl() {
        return m_context.getResources().getString(R.string.twitter_url);
    }

    public String getFacebookUrl() {
        return m_context.getResources().getString(R.string.facebook_url);
    }

    public String getAmplitudeAnalyticsKey() {
        return null;
    }

    public boolean showNewSignInIntro() {
        return false;
    }

    public String getProductActivationId() {
        return null;
    }

    public List<Pair<String, String>> getSystemResourceCollectionPairs() {
        // Collections.emptyList is immutable, so callers cannot add to this default.
        return Collections.emptyList();
    }

    public Uri getMarketAppInstallUrl() {
        // tryCreate may return null, and both branches check for that. The Amazon installer is
        // tested first, then the Google market packages. If the manifest is missing or neither
        // installer matches, the result is null.
        PackageManifest manifest = PackageManifest.tryCreate(m_context);
        if (manifest != null && manifest.isInstalledFrom("com.amazon.venezia"))
            return getAppStoreProvider().getAmazonAppstoreUri();
        else if (manifest != null && manifest.isInstalledFrom(PackageManifest.ANDROID_MARKET_PACKAGES))
            return getAppStoreProvider().getGooglePlayAppstoreUri();
        return null;
    }

    @Override
    public Class<? extends Activity> getMainActivityClass() {
        return MainActivity.class;
    }

    public abstract AppStoreProvider getAppStoreProvider();

    @NonNull
    protected abstract List<DrawerFeatureGroup> getDrawerFeaturesCore();

    @NonNull
    public List<DrawerFeatureGroup> getDrawerFeatures() {
        List<DrawerFeatureGroup> allDrawerFeatures = getDrawerFeaturesCore();

        // When the runtime is embedded, the core list is returned as is, with no copy and no
        // filtering.
        if (isXamarinEmbedded())
            return allDrawerFeatures;

        // Without the embedded Xamarin runtime, drop the features that depend on it
        ImmutableList.Builder<DrawerFeatureGroup> builder = ImmutableList.builder();
        // This goes through the overridable getter, so a subclass can change which features are
        // dropped.
        Set<AppFeature> xamarinFeatures = getXamarinFeatures();
        for (DrawerFeatureGroup group : allDrawerFeatures) {
            List<AppFeature> remainingFeatures = Lists.newArrayList();
            for (AppFeature feature : group.getAppFeatures()) {
                if (!xamarinFeatures.contains(feature))
                    remainingFeatures.add(feature);
            }

            // Groups left with no features are dropped. For example, a group holding PRAYERS and
            // TEXT_COMPARISON disappears, while a group holding PRAYERS and one other feature
            // keeps just the other one under the same title resource.
            if (remainingFeatures.size() != 0)
                builder.add(new DrawerFeatureGroup(group.getGroupTitleRes(), remainingFeatures));
        }

        return builder.build();
    }

    @NonNull
    public abstract Map<AppFeature, AppFeatureInfo> getAppFeatureInfoMap();

    /**
     * This is an immutable enum set of three features, and getXamarinFeatures returns it shared,
     * not copied.
     */
    private static final Set<AppFeature> s_xamarinFeatures = Sets.<AppFeature> immutableEnumSet(
            AppFeature.PRAYERS,
            AppFeature.TEXT_COMPARISON,
            AppFeature.VISUAL_COPY);

    public Set<AppFeature> getXamarinFeatures() {
        return s_xamarinFeatures;
    }

    /**
     * Files that are shipped in the assets under the resource folder.
     */
    public abstract List<EmbeddedResourceInfo> getEmbeddedResources();

    @Nullable
    public LibraryFilter getOptionalLibraryFilter() {
        return null;
    }

    public String getStudyBibleResourceId() {
        return null;
    }

    public boolean shouldAutoDownloadPreferredBible() {
        return true;
    }

    public boolean shouldPromptToDownloadPreferredBible() {
        return false;
    }

    protected abstract String getRegistrationAppName();

    public abstract ReadLayout getDefaultReadLayout();

    @NonNull
    public abstract List<SignInMessage> getSignInMessages();

    public List<String> getAutoDownloadResources() {
        return Collections.emptyList();
    }

    public boolean hasLansavioCommunityWizard() {
        return false;
    }

    @NonNull
    public abstract Set<HomepageCardKind> getHomeV2Features();

    private final Context m_context;
    private final IEventTracker m_eventTracker;
    private volatile Set<String> m_supportedDocumentKinds;

    // Lazily caches the names of the document list kinds this product supports.
    public boolean supportsDocumentKind(String dk) {
        // This uses double-checked locking on a volatile field. The set is filled inside the
        // lock before it is published to the field.
        if (m_supportedDocumentKinds == null) {
            synchronized (this) {
                if (m_supportedDocumentKinds == null) {
                    Set<String> supportedDocumentKinds = Sets.newHashSet();
                    // getDocumentListDocumentKinds is called only on the first lookup for this
                    // instance. Later changes in what it returns are not seen.
                    for (DocumentKind documentKind : getDocumentListDocumentKinds())
                        supportedDocumentKinds.add(documentKind.getName());
                    m_supportedDocumentKinds = supportedDocumentKinds;
                }
            }
        }

        // Matching is an exact, case-sensitive comparison against the kind names.
        return m_supportedDocumentKinds.contains(dk);
    }

    public List<String> getDefaultDailyReadingResourceIds() {
        return Collections.emptyList();
    }

    /**
     * This is an inner, non-static class, so it needs an enclosing configuration instance and
     * opens assets through that instance's context.
     */
    public final class EmbeddedResourceInfo extends ResourceFileInfo {
        private final String m_resourceId;
        private final String m_resourceVersion;
        private final LanguageSpecificString m_title;
        private final String m_bundleName;
        private final String m_fileName;

        public EmbeddedResourceInfo(String resourceId, String resourceVersion, String resourceTitle,
                String resourceTitleLanguage, String assetBundlePath, String assetResourceFilePath) {
            m_resourceId = resourceId;
            m_resourceVersion = resourceVersion;
            // The title's language and value are set directly on a new LanguageSpecificString from
            // the two constructor arguments.
            m_title = new LanguageSpecificString();
            m_title.language = resourceTitleLanguage;
            m_title.value = resourceTitle;
            m_bundleName = assetBundlePath;
            m_fileName = assetResourceFilePath;
        }

        @Override
        public String getResourceId() {
            return m_resourceId;
        }

        public LanguageSpecificString getTitle() {
            return m_title;
        }

        @Override
        public String getVersion() {
            return m_resourceVersion;
        }

        // Returns null when the asset cannot be opened.
        public InputStream openBundle() {
            try {
                // Each call opens a new stream from the bundle path, and the caller owns it and
                // must close it.
                return m_context.getAssets().open(m_bundleName);
            } catch (IOException e) {
                return null;
            }
        }

        // Returns null when the asset cannot be opened.
        public InputStream openAssetResourceFile() {
            try {
                // As with openBundle, each call opens a new stream that the caller must close.
                return m_context.getAssets().open(m_fileName);
            } catch (IOException e) {
                return null;
            }
        }

        public String getAssetResourceFileName() {
            // Only the last path segment is returned. For example, "a/b/c.dat" gives "c.dat".
            return new File(m_fileName).getName();
        }
    }
}
