/*
 * Turns reading-plan data into the strings and drawable ids that a homepage card shows. Apart from
 * the Resources object captured when the presenter is built, no method keeps any state, so callers
 * may invoke them in any order and as often as needed. SessionInfo supplies the reading title and
 * the "more" count. ReadingPlanSummary's flags choose the override message, the prompt and the
 * percent text. Template ids are resolved to background images through a fixed companion table
 * with a fallback image.
 */
package com.solvolio.commonlogos.homepage.presenter

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.devotions.ReadingPlanSummary
import com.solvolio.documents.contracts.readingplan.ReadingInfoUtility
import com.solvolio.documents.contracts.readingplan.SessionInfo
import com.solvolio.utility.android.ApplicationUtility
import java.text.NumberFormat
import java.util.Locale

class ReadingPlanPresenter : CoroutineScopeBase() {
    /**
     * Fetched once at construction, so the application context must already be reachable when a
     * presenter is created; every string lookup below goes through this one instance.
     */
    private val resources = ApplicationUtility.getApplicationContext().getResources()

    /**
     * Builds the card's one-line reading label from the session title and only the first reading,
     * leaving the count of the rest to getReadingsMoreText.
     */
    fun getReadingsText(session: SessionInfo): String {
        val builder = StringBuilder()
        // The separating space is appended with the title, so a session with a title but no
        // readings yields that title followed by a trailing space; with neither, the result is an
        // empty string.
        session.title?.let { builder.append(it).append(" ") }
        // Only the first reading is spelled out; for example, title "Day 3" with readings [A, B]
        // gives "Day 3 " plus the title derived from A.
        session.readings.firstOrNull()?.let { builder.append(ReadingInfoUtility.titleForSession(it)) }
        if (session.readings.size > 1) {
            // A single ellipsis character marks that further readings exist without naming them;
            // its pair is the count from getReadingsMoreText.
            builder.append('\u2026')
        }
        return builder.toString()
    }

    /**
     * Completion is checked first, so a finished plan never gets the "completed today" text. That
     * text also needs the plan to be scheduled as well as up to date. Null tells the caller there
     * is no override.
     */
    fun getReadingOverrideMessage(plan: ReadingPlanSummary): String? {
        if (plan.isPlanCompleted) {
            return this.resources.getString(R.string.homepage_reading_plan_completed_plan)
        } else if (plan.isPlanUpToDate && plan.isScheduled) {
            return this.resources.getString(R.string.homepage_reading_plan_completed_today)
        }
        return null
    }

    fun getReadingsMoreText(session: SessionInfo): String {
        // Counts every reading, including the first one already shown by getReadingsText.
        val readingCount = session.readings.size
        if (readingCount > 1) {
            // Subtracts the reading already named in the label, so 3 readings produce the format
            // argument 2; with 0 or 1 readings the result is an empty string.
            return this.resources.getString(R.string.homepage_card_number_more, readingCount - 1)
        }
        return ""
    }

    fun getPercentCompleteText(plan: ReadingPlanSummary): String {
        // A zero or negative value yields an empty string rather than "0%".
        if (plan.getPercentCompleted() > 0f) {
            // Locale.US fixes the output format whatever the device locale is. The percent
            // instance multiplies the fraction by 100 and rounds to whole percents, so 0.25 gives
            // "25%" and 0.004 gives "0%", even though it passed the check above.
            return NumberFormat.getPercentInstance(Locale.US).format(plan.getPercentCompleted().toDouble())
        } else {
            return ""
        }
    }

    /**
     * The checks run in this order: completed gives an empty prompt; unscheduled gives the plain
     * "read" text; otherwise overdue, then up to date, then any other scheduled state. Both the
     * overdue case and the final case return reading_plan_new_readings.
     */
    fun getPromptText(plan: ReadingPlanSummary): String {
        if (plan.isPlanCompleted) {
            return ""
        } else if (!plan.isScheduled) {
            return this.resources.getString(R.string.homepage_reading_plan_read)
        } else {
            if (plan.isPlanOverdue) {
                return this.resources.getString(R.string.reading_plan_new_readings)
            } else if (plan.isPlanUpToDate) {
                return this.resources.getString(R.string.homepage_reading_plan_read_ahead)
            } else {
                return this.resources.getString(R.string.reading_plan_new_readings)
            }
        }
    }

    /**
     * Both a null templateId and one absent from the table resolve to DEFAULT_IMAGE, so the caller
     * always gets a drawable id.
     */
    fun getBackgroundImage(templateId: String?): Int {
        return IMAGE_BY_TEMPLATEID.get(templateId) ?: DEFAULT_IMAGE
    }

    companion object {
        /**
         * This drawable also appears in the table below, so the fallback looks the same as one
         * listed plan's image.
         */
        val DEFAULT_IMAGE: Int = R.drawable.tendaysonpatience
        /**
         * Keys are matched by exact string equality, so ids must agree in case and hyphenation to
         * find their image; a new template needs an entry here, or it falls back to DEFAULT_IMAGE.
         */
        val IMAGE_BY_TEMPLATEID: Map<String, Int> = mapOf(
            Pair("c13b05d9-d8d9-57bc-aeb6-c1759a2f77f2", R.drawable.fivex5x5biblereadingplan),
            Pair("851ce400-a1b3-4249-bc3b-5c4eeedd070b", R.drawable.adventreadingplan),
            Pair("ddf7f974-0072-5adc-8fef-dccb0400fcbc", R.drawable.bibleinninetydays),
            Pair("5084a8d3-7563-5c9b-8f53-fb7107f8309f", R.drawable.chronologicalbiblereading),
            Pair("87c15f7d-581b-5e70-afef-533d30a733fc", R.drawable.discipleshipjournal),
            Pair("c5894ddf-bca1-54af-82fd-4c8cddea8f85", R.drawable.esvstudybiblereadingplan),
            Pair("0ad28260-48e7-55a1-b461-b395bf42b3bb", R.drawable.fiftytwoweekreadingplan),
            Pair("269480ad-0d5f-59bd-b37c-230189b756b4", R.drawable.fivedaybiblereadingprogram),
            Pair("f8ba7c58-94ee-483a-a7f6-a4db9cbc573e", R.drawable.fivedaysonspiritualgrowth),
            Pair("4963c6ed-e2be-4711-b484-6075b21f8adc", R.drawable.fourteendaysoftopicsinproverbs),
            Pair("17a692e2-dfe5-49aa-8d17-a3559d867219", R.drawable.fourteendaysondoubt),
            Pair("1279293e-aa6d-4059-9299-9e8e2a2484ff", R.drawable.fourteendaysongenerosity),
            Pair("21906b26-dfe2-47a7-bdf7-1b4201aea083", R.drawable.fourteendaysonglory),
            Pair("ec5b0a98-fbc7-49a0-a3a5-97f54bfd7654", R.drawable.fourteendaysongrace),
            Pair("efb4e682-861d-41ff-abe1-f393312d52af", R.drawable.fourteendaysongrief),
            Pair("5ac6384b-f07e-4a7d-a29e-45655a65785c", R.drawable.fourteendaysonholiness),
            Pair("667f1768-259f-43c2-8e8c-1e54bcb9beeb", R.drawable.fourteendaysonhope),
            Pair("1be34e1c-3b0b-4305-9785-d1302bc19594", R.drawable.fourteendaysonhumility),
            Pair("d8cc10c3-28dc-4f79-b164-f8c0c66dff5c", R.drawable.fourteendaysonjustice),
            Pair("deb9b87c-33f2-4ab7-98dd-d1d048457015", R.drawable.fourteendaysonpride),
            Pair("b583e9fe-9da9-4f0d-9e48-0744da915450", R.drawable.fourteendaysonprophecy),
            Pair("0322fed5-fea1-42f3-9881-8e3f983d6e7d", R.drawable.fourteendaysonsin),
            Pair("c70578f7-33bf-49fa-bf49-b8cf3c2b622d", R.drawable.fourteendaysonspeech),
            Pair("98092afb-f086-4208-9407-c8d9bf95b6b8", R.drawable.fourteendaysontheholyspirit),
            Pair("2bfa801a-b0dd-4636-9d48-a68f118716bf", R.drawable.fourteendaysonthekingdomofgod),
            Pair("653d9fb1-d500-45a4-9cf5-fadefd4cf52d", R.drawable.fourteendaysonthepoor),
            Pair("5ee22c20-f08e-4f5f-9278-34cd177d69bd", R.drawable.fourteendaysontheresurrection),
            Pair("22279f31-0a0d-4c7a-bdc5-0a939c9ec3a3", R.drawable.fourteendaysonwork),
            Pair("827a7ea7-e230-4502-8796-7063629dc687", R.drawable.fourteendaysonworship),
            Pair("07e0e7ee-9232-4920-ac7d-23cb595eaa68", R.drawable.fourteenkindsofpsalms),
            Pair("57fefe67-430e-52ba-b19d-c12cfb76c850", R.drawable.historicalplan),
            Pair("f6e8a860-9d5e-5eca-ad52-c73606465c70", R.drawable.kingdombiblereadingplan),
            Pair("4ff9e388-a180-4365-a546-d378f036f4ca", R.drawable.lukeonemonth),
            Pair("5d3980cb-5d15-4d68-9a4b-6b644fb950df", R.drawable.lukeoneweek),
            Pair("397b13c3-76de-4d03-92c7-82c1672fa40e", R.drawable.luketwomonth),
            Pair("52452a82-e2da-5eeb-afb7-fa8d670eeda9", R.drawable.mcheynereadingplan),
            Pair("3df135fb-a5de-43bf-82c7-8a86e702cb67", R.drawable.optinakellialectionary),
            Pair("6e98421a-9e78-4cd8-ac79-2d8d4f6e2857", R.drawable.sevendaysoncovenant),
            Pair("cf57af6e-566b-44bc-b918-8113f62aee1e", R.drawable.sevendaysonfasting),
            Pair("5135b93d-2e13-4346-94de-b182307149e7", R.drawable.sevendaysonforgiveness),
            Pair("a497320f-ebd7-4fbd-af77-f1f762f0e42f", R.drawable.sevendaysonjesusbirth),
            Pair("63562984-42f7-46f2-bda1-fee3744c46e9", R.drawable.sevendaysonperserverance),
            Pair("2b7c27dc-a040-47fb-a234-ec0cf9cd9211", R.drawable.sixdaysonlight),
            Pair("146a64f2-f695-42a2-a388-cd4f453426a2", R.drawable.tendaysonbaptism),
            Pair("0017465f-2e86-497b-9ad1-d14c3a7ba7a6", R.drawable.tendaysondiscipleship),
            Pair("784054fc-e08f-4532-b874-2439fb9ef1bd", R.drawable.tendaysonencouragement),
            Pair("334d42fc-4413-4508-95fd-eef4d45747ea", R.drawable.tendaysonfreedom),
            Pair("4b77a50f-6a19-41f1-b254-eda0e6cc4751", R.drawable.tendaysonfriendship),
            Pair("642f6258-6293-4e23-82e9-f548c23977b0", R.drawable.tendaysonguilt),
            Pair("680fa64f-dd9d-4924-9c40-1aa326c1053a", R.drawable.tendaysonhospitality),
            Pair("ed96d781-80d8-4c83-b90e-c85983c22443", R.drawable.tendaysonlust),
            Pair("a87dc11d-19e3-4574-a241-f2ff8e7754b9", R.drawable.tendaysonpatience),
            Pair("cd9e8c45-f1ca-45b2-b3ce-391b1b905980", R.drawable.tendaysonsuffering),
            Pair("4476b427-fd6a-46ab-80c9-4f62cb8227aa", R.drawable.tendaysonthesecondcoming),
            Pair("e01bcc2a-1183-496d-826b-eddff501e991", R.drawable.tendaysonthetruth),
            Pair("f96e03fe-6a17-42bb-b55e-73cdf062614d", R.drawable.tendaysonwisdom),
            Pair("05b3a61a-f211-4d28-bf15-1280dc62db73", R.drawable.tendaysonworry),
            Pair("e8350742-2bed-4dd5-8fde-5c78eb793303", R.drawable.tenpsalmsofthanksgiving),
            Pair("1dec9faf-40c0-4c45-a60c-bee58ca0cc10", R.drawable.thebiblesstoryinthirtydays),
            Pair("8478deef-7d05-4f4c-850b-d4e293a17a65", R.drawable.thirtydaysonmarriage),
            Pair("dd854960-fa36-45ad-ab61-504bcb53796e", R.drawable.thirtydaysonmoney),
            Pair("0520d03f-77d9-4bac-9c71-8e977c7e891c", R.drawable.thirtydayswithjesus),
            Pair("94c0de9f-3ccd-4a40-a002-fabdd010bbe0", R.drawable.threesixtyfivedayconnectthetestamentsplan),
            Pair("42e2d975-a7a4-49e1-bac6-abd71ea97e21", R.drawable.twentyonedaysonfaith),
            Pair("51a584a9-5ad6-412e-bdab-56d6c0159104", R.drawable.twentyonedaysongovernmentandcitizenship),
            Pair("6ddf0321-0c33-495c-bcec-df2e26bd11a4", R.drawable.twentyonedaysonlove),
            Pair("363d1f13-5bf7-44f3-9f8f-178c39c65cf3", R.drawable.twentyonedaysonprayer),
            Pair("4d1c0d26-da21-472b-a3c9-b7aa04387e09", R.drawable.twentyonedaysonpromises),
        )
    }
}
