/*
 * Answers the base configuration's questions for this app with fixed values: feed and registration
 * identifiers, feature switches, the default Bible and read layout, the document kinds its list
 * shows, and the drawer groups with each feature's title and icon. Most getters return constants.
 * The product name, store provider and feature titles read the context passed to the constructor.
 * getDocumentListDocumentKinds asks the shared document manager on every call.
 */
package lansavio.readerapp.android;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.ProductConfiguration;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.ReadLayout;
import com.solvolio.commonlogos.SignInMessage;
import com.solvolio.commonlogos.app.AppFeature;
import com.solvolio.commonlogos.app.AppFeatureInfo;
import com.solvolio.commonlogos.app.DrawerFeatureGroup;
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity;
import com.solvolio.commonlogos.documents.DocumentKind;
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind;
import com.solvolio.documents.contracts.readingplan.ReadingPlanDocument;
import com.solvolio.utility.android.AppStoreProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This product's configuration: its names and addresses, and the features its drawer offers.
 */
public final class ReaderProductConfiguration extends ProductConfiguration {
	/**
	 * One resource ID serves as the default Bible, the study Bible and all three resource slots of
	 * the default read layout, so changing it here changes all of them.
	 */
	private static final String BIBLE_RESOURCE_ID = "LLS:LEB";

	public ReaderProductConfiguration(Context context) {
		super(context);
	}

	@NonNull @Override public String getDefaultBibleResourceId() { return BIBLE_RESOURCE_ID; }
	@Override public String getMessagesFeedId() { return "readerapp"; }
	/**
	 * Delegates to getMessagesFeedId, so the two IDs cannot drift apart.
	 */
	@Override public String getRemoteMessagesFeedId() { return getMessagesFeedId(); }
	@Override public String getLogosWebsiteAppUrl() { return "https://www.product.example/app"; }
	@NonNull @Override public String getNewsFeedListId() { return "readerapp"; }
	@NonNull @Override public String getRegistrationUrl() { return "https://www.product.example/register"; }
	/**
	 * Returns getRegistrationAppName, so both names always agree.
	 */
	@NonNull @Override public String getRegistrationApplicationName() { return getRegistrationAppName(); }
	@Override protected String getRegistrationAppName() { return "ReaderApp"; }
	@Override public String getConsumerToken() { return "readerapp"; }
	@Override public String getConsumerSecret() { return "readerapp"; }
	/**
	 * Anonymous authentication is off, while signals, Bible search, reading plans and text
	 * comparison are on.
	 */
	@Override public boolean supportsAnonymousAuthentication() { return false; }
	@Override public boolean supportsSignals() { return true; }
	@Override public boolean supportsBibleSearch() { return true; }
	@Override public boolean supportsReadingPlans() { return true; }
	@Override public String getProductUrl() { return "https://www.product.example"; }
	/**
	 * Read from the app_name string on each call, so it follows the context's current locale.
	 */
	@Override public String getProductName() { return getContext().getString(R.string.app_name); }
	@Override public boolean hasTextComparison() { return true; }
	/**
	 * Built for this app's own package name.
	 */
	@Override public AppStoreProvider getAppStoreProvider() { return AppStoreProvider.forPackage(getContext().getPackageName()); }
	/**
	 * Empty list: no resources are embedded.
	 */
	@Override public List<EmbeddedResourceInfo> getEmbeddedResources() { return Collections.emptyList(); }
	@NonNull @Override public List<SignInMessage> getSignInMessages() {
		// A single sign-in message built from a background drawable, a title string and a content
		// string.
		return ImmutableList.of(new SignInMessage(R.drawable.sign_in_background, R.string.sign_in_message_title, R.string.sign_in_message_content));
	}
	/**
	 * values() is read on every call, so a new HomepageCardKind is offered without a change here.
	 */
	@NonNull @Override public Set<HomepageCardKind> getHomeV2Features() { return ImmutableSet.copyOf(HomepageCardKind.values()); }
	/**
	 * The shared reader-suite main activity.
	 */
	@Override public Class<? extends Activity> getMainActivityClass() { return ReaderSuiteMainActivity.class; }
	@Override public String getStudyBibleResourceId() { return BIBLE_RESOURCE_ID; }
	/**
	 * Null: no commentary resource is configured.
	 */
	@Override public String getCommentaryResourceId() { return null; }
	/**
	 * allOf covers every ProductConfigurationGuide value, including any added later.
	 */
	@Override public EnumSet<ProductConfigurationGuide> getGuides() { return EnumSet.allOf(ProductConfigurationGuide.class); }

	@Override
	public ReadLayout getDefaultReadLayout() {
		// getDefaultBibleReference comes from the base class; the remaining arguments are fixed
		// values.
		return new ReadLayout(BIBLE_RESOURCE_ID, getDefaultBibleReference(), BIBLE_RESOURCE_ID, BIBLE_RESOURCE_ID, 0.5f, false);
	}

	@Override
	public List<DocumentKind> getDocumentListDocumentKinds() {
		// The managed side's DocumentManager knows all four kinds; the Java one (DocumentInfo.db) refuses all but reading plans.
		List<DocumentKind> kinds = new ArrayList<>();
		// Clippings, passage lists and sermons are asked for by name, in this order, and keep that
		// order in the result.
		for (String kindName : new String[] { DocumentKind.CLIPPINGS_KIND_NAME, DocumentKind.PASSAGE_LIST_KIND_NAME, DocumentKind.SERMON_KIND_NAME }) {
			try {
				// getDocumentKind throws IllegalArgumentException for a name the manager lacks;
				// that kind is left out and the loop goes on, so the result holds one to four
				// entries.
				kinds.add(CommonLogosServices.getDocumentManager().getDocumentKind(kindName));
			} catch (IllegalArgumentException e) {
				// not a kind of this document manager
			}
		}
		// Reading plans are always added, last, from ReadingPlanDocument rather than the manager;
		// with a manager that knows none of the three names, the list holds only this kind.
		kinds.add(ReadingPlanDocument.getDocumentKind());
		return kinds;
	}

	@NonNull @Override
	protected List<DrawerFeatureGroup> getDrawerFeaturesCore() {
		// Three groups headed by the read, study and app strings; ImmutableList keeps both the
		// group order and the feature order as written.
		return ImmutableList.of(
				new DrawerFeatureGroup(R.string.drawer_group_read, ImmutableList.of(AppFeature.LIBRARY,
						AppFeature.COURSES, AppFeature.AUDIO, AppFeature.READING_PLANS, AppFeature.HISTORY, AppFeature.FAVORITES)),
				new DrawerFeatureGroup(R.string.drawer_group_study, ImmutableList.of(AppFeature.SEARCH, AppFeature.NOTES,
						AppFeature.PASSAGE_LIST, AppFeature.CLIPPINGS, AppFeature.SERMONS, AppFeature.PREACHING_MODE,
						AppFeature.PRAYERS, AppFeature.PASSAGE_GUIDE, AppFeature.EXEGETICAL_GUIDE, AppFeature.TOPIC_GUIDE,
						AppFeature.WORD_STUDY_GUIDE, AppFeature.TEXT_COMPARISON, AppFeature.COMMUNITY_NOTES, AppFeature.FACTBOOK,
						AppFeature.VISUAL_COPY, AppFeature.REFERENCE_SCANNER, AppFeature.PRESENTATIONS)),
				new DrawerFeatureGroup(R.string.drawer_group_app, ImmutableList.of(AppFeature.STORE, AppFeature.SYNC_DATA,
						AppFeature.PREFERRED_BIBLE, AppFeature.SETTINGS, AppFeature.HELP, AppFeature.DEVELOPER)));
	}

	@NonNull @Override
	public Map<AppFeature, AppFeatureInfo> getAppFeatureInfoMap() {
		// Every feature in the drawer groups has an entry here, and HOME, READ_LATER and DOCUMENTS
		// have one too. The builder throws at build() if a key is put twice, so each feature must
		// appear once. Titles are resolved afresh on every call.
		return ImmutableMap.<AppFeature, AppFeatureInfo>builder()
				.put(AppFeature.HOME, info(R.string.feature_home, R.drawable.ic_menu_library))
				.put(AppFeature.LIBRARY, info(R.string.library, R.drawable.ic_menu_library))
				.put(AppFeature.COURSES, info(R.string.resource_type_text_monograph_courseware, R.drawable.ic_menu_library))
				.put(AppFeature.AUDIO, info(R.string.library_facet_audio_title, R.drawable.ic_menu_audio))
				.put(AppFeature.READING_PLANS, info(R.string.reading_plans_title, R.drawable.ic_menu_reading_plan))
				.put(AppFeature.HISTORY, info(R.string.history, R.drawable.ic_menu_collections))
				.put(AppFeature.FAVORITES, info(R.string.favorites_feature_title, R.drawable.ic_menu_favorites))
				.put(AppFeature.READ_LATER, info(R.string.read_later, R.drawable.ic_menu_collections))
				.put(AppFeature.SEARCH, info(R.string.search, R.drawable.ic_menu_search))
				.put(AppFeature.NOTES, info(R.string.notes, R.drawable.ic_menu_notes))
				.put(AppFeature.DOCUMENTS, info(R.string.feature_documents, R.drawable.ic_menu_documents))
				.put(AppFeature.PASSAGE_LIST, info(R.string.passage_lists, R.drawable.ic_menu_passage_list_document))
				.put(AppFeature.CLIPPINGS, info(R.string.clippings, R.drawable.ic_menu_clipping_document))
				.put(AppFeature.SERMONS, info(R.string.sermons, R.drawable.ic_menu_sermon_document))
				.put(AppFeature.PREACHING_MODE, info(R.string.feature_preaching_mode, R.drawable.ic_menu_sermon_document))
				.put(AppFeature.PRAYERS, info(R.string.prayers_feature_title, R.drawable.ic_menu_prayers))
				.put(AppFeature.PASSAGE_GUIDE, info(R.string.passage_guide, R.drawable.ic_menu_passage_guide))
				.put(AppFeature.EXEGETICAL_GUIDE, info(R.string.exegetical_guide, R.drawable.ic_menu_exegetical_guide))
				.put(AppFeature.TOPIC_GUIDE, info(R.string.topic_guide, R.drawable.ic_menu_topic_guide))
				.put(AppFeature.WORD_STUDY_GUIDE, info(R.string.word_study, R.drawable.ic_menu_bible_word_study))
				.put(AppFeature.TEXT_COMPARISON, info(R.string.text_comparison, R.drawable.ic_menu_text_compare))
				.put(AppFeature.COMMUNITY_NOTES, info(R.string.community_notes_title, R.drawable.ic_menu_note_community))
				.put(AppFeature.FACTBOOK, info(R.string.reports_feature_title, R.drawable.ic_menu_factbook))
				.put(AppFeature.VISUAL_COPY, info(R.string.visual_copy_feature_title, R.drawable.ic_menu_media))
				.put(AppFeature.REFERENCE_SCANNER, info(R.string.reference_scanner, R.drawable.ic_menu_camera))
				.put(AppFeature.PRESENTATIONS, info(R.string.presentations_title, R.drawable.ic_menu_media))
				.put(AppFeature.STORE, info(R.string.store, R.drawable.ic_menu_store))
				.put(AppFeature.SYNC_DATA, info(R.string.feature_sync_data, R.drawable.ic_menu_sync))
				.put(AppFeature.PREFERRED_BIBLE, info(R.string.preferred_bible, R.drawable.ic_menu_library))
				.put(AppFeature.SETTINGS, info(R.string.settings, R.drawable.ic_menu_preferences))
				.put(AppFeature.HELP, info(R.string.feature_help, R.drawable.ic_menu_info))
				.put(AppFeature.DEVELOPER, info(R.string.feature_developer, R.drawable.ic_menu_preferences))
				.build();
	}

	private AppFeatureInfo info(int titleId, int iconId) {
		// Turns the title resource into text with the configuration's context at call time; the
		// icon stays a resource ID.
		return new AppFeatureInfo(getContext().getString(titleId), iconId);
	}
}
