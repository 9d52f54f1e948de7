/*
 * Builds the homepage's lectionary cards. It opens each candidate lectionary, finds the text its
 * date index gives for today, and turns each hit into a LectionaryCardModel with a link to that
 * offset. The candidates and the card cap come from LectionaryCardGeneratorSettings; the titles
 * come from the library catalog.
 */
package lansavio.digitallibrarynative.homepage;

import com.google.common.collect.Maps;
import com.solvolio.utility.LogosUri;

import lansavio.digitallibrarynative.IKeyLinkManager;
import lansavio.digitallibrarynative.ILibraryCatalog;
import lansavio.digitallibrarynative.IResourceManager;
import lansavio.digitallibrarynative.resources.Field;
import lansavio.digitallibrarynative.resources.IMilestoneIndex;
import lansavio.digitallibrarynative.resources.IResource;
import lansavio.digitallibrarynative.resources.Info;
import lansavio.digitallibrarynative.resources.TextRange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

public final class Utility {
    /**
     * Makes a card for each lectionary that has readings for today: the card opens the
     * lectionary at today's entry (its "ymd" milestone). Lectionaries without an entry for today,
     * or that cannot be opened, get no card. The key link manager is not needed for this.
     */
    public static List<LectionaryCardModel> generateLectionaryCardModels(ILibraryCatalog libraryCatalog, IKeyLinkManager keyLinkManager,
                                                                       IResourceManager resourceManager, LectionaryCardGeneratorSettings settings) {
        // An override list, even an empty one, takes the place of the catalog lookup entirely.
        List<String> resourceIds = settings.OverrideResourceIds != null ? settings.OverrideResourceIds
                : Arrays.asList(libraryCatalog.resourcesByType("text.monograph.lectionary.bible"));

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // Calendar.MONTH counts from 0, hence the + 1. The numbers have no zero padding and
        // Locale.US keeps the digits ASCII, so the fifth day of the first month ends in ".1.5".
        String todayReference = String.format(Locale.US, "ymd.%d.%d.%d",
                today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));

        List<LectionaryCardModel> models = new ArrayList<>();
        for (String resourceId : resourceIds) {
            // Checked before opening, so with Limit 2 and five ids the loop stops after the second
            // card; lectionaries that are skipped do not count.
            if (settings.Limit > 0 && models.size() >= settings.Limit)
                break;

            IResource resource = resourceManager.open(resourceId);
            if (resource == null)
                continue;

            TextRange todayRange = null;
            for (IMilestoneIndex index : resource.getMilestoneIndexes()) {
                // Only the first ymd index is used, and the match ignores case.
                if ("ymd".equalsIgnoreCase(index.getDatatype())) {
                    todayRange = index.textRangeForDatatypeReference(todayReference);
                    break;
                }
            }
            // Null when the resource has no ymd index; length 0 when it has no entry for today.
            if (todayRange == null || todayRange.IndexedLength == 0)
                continue;

            Info info = libraryCatalog.infoForResource(resourceId, EnumSet.of(Field.RESOURCE_ID, Field.TITLE));

            LectionaryCardModel model = new LectionaryCardModel();
            model.ResourceId = resourceId;
            model.LectionaryName = info.Title;
            // The link names the resource and carries today's indexed offset as its off parameter.
            model.AppCommandUrlString = LogosUri.build("logosres", resourceId,
                    Collections.singletonList(Maps.immutableEntry("off", String.valueOf(todayRange.IndexedOffset)))).toString();
            model.Date = today.getTime();
            models.add(model);
        }

        return models;
    }

    private Utility() {
    }
}
