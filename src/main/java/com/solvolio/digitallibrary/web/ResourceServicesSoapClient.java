package com.solvolio.digitallibrary.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.KeepForProguard;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.NetworkConnectivityUtility;
import com.solvolio.utility.android.OurAsyncTask;
import com.solvolio.utility.net.ServiceBase;
import com.solvolio.utility.net.StringWebServiceContent;
import com.solvolio.utility.net.WebServiceConnection;
import com.solvolio.utility.net.WebServiceException;
import com.solvolio.utility.net.WebServiceRequest;
import com.solvolio.utility.net.WebServiceResponse;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * Client to communicate with the resource services SOAP web service.
 */
@KeepForProguard
public final class ResourceServicesSoapClient extends ServiceBase
{
    /** The shared preferences file name */
    private static final String PREFERENCE_FILE = "TypoReports";

    /** The typo report SOAP request body template */
    private static final String SOAP_REQUEST_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><ReportTypo xmlns=\"http://libronix.net/webservices/resourceservices/\"><ResourceID>%s</ResourceID><ResourceVersion>%s</ResourceVersion><Position>%s</Position><OriginalText>%s</OriginalText><CorrectedText>%s</CorrectedText><Description>%s</Description><Email>%s</Email></ReportTypo></soap:Body></soap:Envelope>";

    /** The saved typo reports key */
    private static final String TYPO_REPORTS_KEY = "TypoReports";

    /** The constant tag name used with log messages for this class */
    private static final String TAG = ResourceServicesSoapClient.class.getName();

    /**
     * Fetch saved typo reports and send them if we are online (asynchronously).
     */
    public static void trySendSavedTypoReportsAsync()
    {
        // Runs on a background task because sending is synchronous network I/O; it gives up right
        // away when offline.
        OurAsyncTask.execute(new Runnable()
        {
            @Override
            public void run()
            {
                if (!NetworkConnectivityUtility.isConnected(ApplicationUtility
                    .getApplicationContext()))
                {
                    return;
                }

                ResourceServicesSoapClient client = new ResourceServicesSoapClient();
                client.sendSavedTypoReports();
                // close is skipped if sendSavedTypoReports throws.
                client.close();
            }
        });
    }

    /**
     * Try to report a typo. The values are XML-escaped before sending. If we cannot reach the
     * web service, we just save the report in the preferences.
     *
     * @param resourceId Resource ID
     * @param resourceVersion Resource version
     * @param position Position
     * @param originalText Original text
     * @param correctedText Corrected text
     * @param description Description of problem
     * @param email Email address of reporter
     */
    public void tryReportTypo(String resourceId, String resourceVersion, String position,
        String originalText, String correctedText, String description, String email)
    {
        verifyNotClosed();

        TypoReport typoReport = new TypoReport(resourceId, resourceVersion, position, originalText,
            correctedText, description, email);

        if (NetworkConnectivityUtility.isConnected(ApplicationUtility
            .getApplicationContext()))
        {
            // Reports that fail, and any made while offline, are saved in preferences so
            // trySendSavedTypoReportsAsync can send them later.
            if (reportTypo(typoReport))
            {
                return;
            }
        }

        saveTypoReport(typoReport);
    }

    /**
     * Fetch saved typo reports and send them (synchronously).
     */
    private void sendSavedTypoReports()
    {
        verifyNotClosed();

        SharedPreferences preferences = getSharedPreferences();

        if (!hasTypoReports(preferences))
        {
            return;
        }

        TypoReports typoReports = getSavedTypoReports(preferences);

        List<TypoReport> sentReports = Lists.newArrayList();
        // Each saved report is tried once per call. A failure leaves it saved and does not stop
        // the others from being tried.
        for (TypoReport typoReport : typoReports.reports)
        {
            if (reportTypo(typoReport))
            {
                sentReports.add(typoReport);
            }
        }

        // Remove sent reports from the list of saved reports to retry later.
        typoReports.reports.removeAll(sentReports);
        if (!typoReports.reports.isEmpty())
        {
            // Save the remaining reports.
            saveTypoReports(preferences, typoReports);
        }
        else
        {
            // Remove the typo reports preference.
            clearTypoReportsPreference(preferences);
        }
    }

    /**
     * Report a typo and return whether it succeeded.
     *
     * @param typoReport The typo report
     * @return {@code true} if reporting the typo succeeded, {@code false} if it didn't
     */
    private boolean reportTypo(TypoReport typoReport)
    {
        boolean success = false;

        try
        {
            WebServiceRequest request = new WebServiceRequest(
                getOrCreateConnectionForUri(LogosBaseUri.getBaseUri().resourceSoapService));

            // The SOAPAction header and POST method must match the ReportTypo operation named in
            // the body template.
            request.getWebServiceConnection()
                .addHeader("SOAPAction", "http://libronix.net/webservices/resourceservices/" +
                    "ReportTypo").setRequestMethod(WebServiceConnection.RequestMethodPost);

            request.setContent(new StringWebServiceContent(
                String.format(SOAP_REQUEST_BODY,
                    StringUtility.xmlEscape(typoReport.resourceId),
                    StringUtility.xmlEscape(typoReport.resourceVersion),
                    StringUtility.xmlEscape(typoReport.position),
                    StringUtility.xmlEscape(typoReport.originalText),
                    StringUtility.xmlEscape(typoReport.correctedText),
                    StringUtility.xmlEscape(typoReport.description),
                    StringUtility.xmlEscape(typoReport.email)),
                "text/xml; charset=utf-8"));

            WebServiceResponse response = request.getResponse();

            // Only status 200 counts as sent. Any other status keeps the report for a later retry.
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK)
            {
                success = true;
            }
            else
            {
                Log.e(TAG, "reportTypo got status code:" + response.getStatusCode());
            }
        }
        catch (WebServiceException e)
        {
            Log.e(TAG, "Error reporting typo", e);
        }

        return success;
    }

    /**
     * Save a typo issue for later.
     *
     * @param typoReport The typo report
     */
    private void saveTypoReport(TypoReport typoReport)
    {
        SharedPreferences preferences = getSharedPreferences();

        // Reads, appends and writes without locking, so two saves at the same time can drop a
        // report.
        TypoReports typoReports = getSavedTypoReports(preferences);

        typoReports.reports.add(typoReport);

        saveTypoReports(preferences, typoReports);
    }

    /**
     * @return The shared preferences
     */
    private SharedPreferences getSharedPreferences()
    {
        return ApplicationUtility.getApplicationContext()
            .getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Saves the typo reports in the preferences.
     *
     * @param preferences The shared preferences
     * @param typoReports The typo reports
     */
    private void saveTypoReports(SharedPreferences preferences, TypoReports typoReports)
    {
        // apply writes in the background, so the change is not yet on disk when this returns.
        preferences.edit().putString(TYPO_REPORTS_KEY, JsonUtility.toJson(
            typoReports)).apply();
    }

    /**
     * Clears the typo report preference value.
     *
     * @param preferences The shared preferences
     */
    private void clearTypoReportsPreference(SharedPreferences preferences)
    {
        preferences.edit().remove(TYPO_REPORTS_KEY).apply();
    }

    /**
     * @param preferences The shared preferences
     * @return True if the preferences contain saved typo reports
     */
    private boolean hasTypoReports(SharedPreferences preferences)
    {
        return preferences.contains(TYPO_REPORTS_KEY);
    }

    /**
     * @param preferences The shared preferences
     * @return Returns the typo reports from the shared preferences
     */
    private TypoReports getSavedTypoReports(SharedPreferences preferences)
    {
        TypoReports reports =
            JsonUtility.fromJson(preferences.getString(TYPO_REPORTS_KEY, ""),
                new TypeReference<TypoReports>() {});

        if (reports == null)
        {
            reports = new TypoReports();
        }

        return reports;
    }

    /**
     * A typo report in JSON
     */
    private static class TypoReport
    {
        /** Resource ID */
        public final String resourceId;

        /** Resource version */
        public final String resourceVersion;

        /** Position */
        public final String position;

        /** Original text */
        public final String originalText;

        /** Corrected text */
        public final String correctedText;

        /** Description of problem */
        public final String description;

        /** Reporter's email address */
        public final String email;

        /**
         * Constructor
         */
        public TypoReport()
        {
            // This no-argument constructor, with its all-null fields, is the one used when the
            // JSON is deserialized.
            this.resourceId = null;
            this.resourceVersion = null;
            this.position = null;
            this.originalText = null;
            this.correctedText = null;
            this.description = null;
            this.email = null;
        }

        /**
         * Constructor.
         *
         * @param resourceId Resource ID
         * @param resourceVersion Resource version
         * @param position Position
         * @param originalText Original text
         * @param correctedText Corrected text
         * @param description Description of problem
         * @param email Reporter's email address
         */
        public TypoReport(String resourceId, String resourceVersion, String position,
            String originalText, String correctedText, String description, String email)
        {
            this.resourceId = resourceId;
            this.resourceVersion = resourceVersion;
            this.position = position;
            this.originalText = originalText;
            this.correctedText = correctedText;
            this.description = description;
            this.email = email;
        }
    }

    /**
     * The list of saved typo reports. Empty by default.
     */
    @KeepForProguard
    private static class TypoReports
    {
        /** List of TypoReport objects */
        @JsonProperty("typoReports")
        public final List<TypoReport> reports = Lists.newArrayList();

        /**
         * Constructor
         */
        public TypoReports()
        {
        }
    }
}
