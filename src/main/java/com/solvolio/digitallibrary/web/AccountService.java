/*
 * Wraps calls to the device, library and accounts web services. Each public method builds an
 * address from LogosBaseUri.getBaseUri() and gets a connection from getOrCreateConnectionForUri.
 * It then sends a JSON or plain request and turns the reply into a return value. The nested
 * request classes become JSON bodies, and the nested response classes are filled from JSON
 * replies. Network and reply failures are logged and reported as 0, null, false or
 * Optional.absent() rather than thrown. The exception is activateProduct, which throws a
 * RuntimeException when it cannot set up its HMAC signature.
 */
package com.solvolio.digitallibrary.web;

import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.lansavio.account.OurAccountManager;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.commonlogos.ProductActivationResponse;
import com.solvolio.documents.contracts.accounts.Group;
import com.solvolio.documents.contracts.accounts.GroupInviteResults;
import com.solvolio.documents.contracts.accounts.GroupKind;
import com.solvolio.documents.contracts.accounts.GroupResults;
import com.solvolio.documents.contracts.accounts.v2.UserDto;
import com.solvolio.documents.contracts.accounts.v2.UserRolesCollectionDto;
import com.solvolio.utility.Base64;
import com.solvolio.utility.KeepForProguard;
import com.solvolio.utility.OurFunction;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.UriUtility;
import com.solvolio.utility.UrlEncoding;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.net.JsonWebServiceRequest;
import com.solvolio.utility.net.JsonWebServiceResponse;
import com.solvolio.utility.net.ServiceBase;
import com.solvolio.utility.net.UrlPathBuilder;
import com.solvolio.utility.net.WebServiceConnection;
import com.solvolio.utility.net.WebServiceException;
import com.solvolio.utility.net.WebServiceRequest;
import com.solvolio.utility.net.WebServiceResponse;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class represents a communication channel to Accounts web service
 */
public final class AccountService extends ServiceBase {
    private static final String TAG = "AccountService";

    /**
     * Key bytes passed to SecretKeySpec in activateProduct, where they sign the activation request
     * with HMAC-SHA256.
     */
    private static final byte[] AUTHORIZATION_KEY = { (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
            (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00 };

    /**
     * JSON body for createRegistration. Its values are exposed only through getters.
     * getApplication() supplies the application name, so under Jackson's getter-based naming its
     * key comes from that getter and not from the field m_applicationName.
     */
    @KeepForProguard
    static final class CreateRegistrationRequest {

        private final int m_deviceId;
        private final String m_applicationName;
        private final String m_applicationVersion;
        private final String m_notificationToken;

        public CreateRegistrationRequest(int deviceId, String applicationName, String applicationVersion, String notificationToken) {
            m_deviceId = deviceId;
            m_applicationName = applicationName;
            m_applicationVersion = applicationVersion;
            m_notificationToken = notificationToken;
        }

        public int getDeviceId() {
            return m_deviceId;
        }

        public String getApplication() {
            return m_applicationName;
        }

        public String getApplicationVersion() {
            return m_applicationVersion;
        }

        /**
         * A null token leaves this key out of the JSON body entirely instead of sending an
         * explicit null.
         */
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public String getNotificationToken() {
            return m_notificationToken;
        }
    }

    /**
     * Reply from the registrations endpoint. The public no-arg constructor and setId let the JSON
     * reader create it and store the returned id, which createRegistration hands back.
     */
    @KeepForProguard
    static final class CreateResponse {
        private int m_deviceId;

        public CreateResponse() {
        }

        public int getId() {
            return m_deviceId;
        }

        public void setId(int id) {
            m_deviceId = id;
        }
    }

    /**
     * JSON body for createDevice. All five values are strings; the caller converts the hardware
     * UUID before building it.
     */
    @KeepForProguard
    static final class CreateDeviceRequest {

        private final String m_hardwareId;
        private final String m_model;
        private final String m_name;
        private final String m_platform;
        private final String m_operatingSystem;

        public CreateDeviceRequest(String name, String model, String platform, String operatingSystem, String hardwareId) {
            m_name = name;
            m_model = model;
            m_platform = platform;
            m_operatingSystem = operatingSystem;
            m_hardwareId = hardwareId;

            // Logs every argument, the hardware id included, at debug level each time a body is
            // built.
            Log.d(TAG, String.format("CreateDeviceRequest(%s, %s, %s, %s, %s", name, model, platform, operatingSystem, hardwareId));
        }

        public String getHardwareId() {
            return m_hardwareId;
        }

        public String getModel() {
            return m_model;
        }

        public String getName() {
            return m_name;
        }

        public String getPlatform() {
            return m_platform;
        }

        public String getOperatingSystem() {
            return m_operatingSystem;
        }
    }

    /**
     * Reply from the devices endpoint. The setters let the JSON reader fill every field, but
     * createDevice reads only getId().
     */
    @KeepForProguard
    static final class CreateDeviceResponse {
        private int m_id;
        private String m_dateCreated;
        private String m_dateModified;
        private String m_hardwareId;
        private String m_model;
        private String m_name;
        private String m_operatingSystem;
        private String m_platform;

        public CreateDeviceResponse() {
        }

        public int getId() {
            return m_id;
        }

        public void setId(int id) {
            m_id = id;
        }

        public String getDateCreated() {
            return m_dateCreated;
        }

        public void setDateCreated(String dateCreated) {
            m_dateCreated = dateCreated;
        }

        public String getDateModified() {
            return m_dateModified;
        }

        public void setDateModified(String dateModified) {
            m_dateModified = dateModified;
        }

        public String getHardwareId() {
            return m_hardwareId;
        }

        public void setHardwareId(String hardwareId) {
            m_hardwareId = hardwareId;
        }

        public String getModel() {
            return m_model;
        }

        public void setModel(String model) {
            m_model = model;
        }

        public String getName() {
            return m_name;
        }

        public void setName(String name) {
            m_name = name;
        }

        public String getOperatingSystem() {
            return m_operatingSystem;
        }

        public void setOperatingSystem(String operatingSystem) {
            m_operatingSystem = operatingSystem;
        }

        public String getPlatform() {
            return m_platform;
        }

        public void setPlatform(String platform) {
            m_platform = platform;
        }
    }

    /**
     * Create a new client device record.
     * @param name The name of the device
     * @param model The model of the device
     * @param platform The hardware platform that the user is running on
     * @param operatingSystem The operating system that the user is running on
     * @param hardwareId The hardware id for this device
     * @return device ID
     */
    public int createDevice(String name, String model, String platform, String operatingSystem, UUID hardwareId) {
        verifyNotClosed();
        try {
            // Appends "devices" to the device-services base. If the result is not a valid URI, the
            // URISyntaxException is caught below and the method returns 0.
            URI uri = new URI(LogosBaseUri.getBaseUri().deviceServices + "devices");
            WebServiceConnection connection = getOrCreateConnectionForUri(uri);
            WebServiceRequest request = JsonWebServiceRequest.create(connection, CreateDeviceResponse.class);
            request.setRequestMethod(WebServiceConnection.RequestMethodPost);
            ((JsonWebServiceRequest)request).setJsonContent(new CreateDeviceRequest(name, model, platform, operatingSystem, hardwareId.toString()));
            // A reply with no JSON body gives null here. That case is logged and falls through to
            // the 0 return.
            CreateDeviceResponse response = (CreateDeviceResponse) ((JsonWebServiceRequest)request).getJsonResponse().getJsonContent();
            if (response != null) {
                return response.getId();
            }
            Log.e(TAG, "createDevice failed: no web service response");
        } catch (URISyntaxException e) {
            Log.e(TAG, e.toString(), e);
        } catch (WebServiceException e) {
            Log.e(TAG, "createDevice() failed: " + e.getMessage(), e);
        }
        // 0 is the one failure value for a bad URI, a service error or an empty reply, so callers
        // cannot tell these cases apart.
        return 0;
    }


    /**
     * Registers an application install against deviceId and returns the new registration id, or 0
     * on any failure. It follows the same request pattern as createDevice, but against the
     * registrations endpoint.
     */
    public int createRegistration(int deviceId, String appName, String appVersion, String notificationToken) {
        Log.d(TAG, String.format("createRegistration(%d, %s, %s, %s)", deviceId, appName, appVersion, notificationToken));
        verifyNotClosed();
        try {
            URI uri = new URI(LogosBaseUri.getBaseUri().deviceServices + "registrations");
            Log.d(TAG, "Creating new registration at " + uri.toString());
            WebServiceConnection connection = getOrCreateConnectionForUri(uri);
            WebServiceRequest request = JsonWebServiceRequest.create(connection, CreateResponse.class);
            request.setRequestMethod(WebServiceConnection.RequestMethodPost);
            ((JsonWebServiceRequest)request).setJsonContent(new CreateRegistrationRequest(deviceId, appName, appVersion, notificationToken));
            CreateResponse response = (CreateResponse) ((JsonWebServiceRequest)request).getJsonResponse().getJsonContent();
            if (response != null) {
                return response.getId();
            }
            Log.e(TAG, "createRegistration failed, no response");
        } catch (URISyntaxException e) {
            Log.e(TAG, e.toString(), e);
        } catch (WebServiceException e) {
            Log.e(TAG, "createRegistration() failed: " + e.getMessage(), e);
        }
        return 0;
    }

    /**
     * Activates a product with the user's current device id
     * @param productId the product to activate
     * @return true if the product was activated, false if the service refused the activation,
     * or {@code Optional.absent()} if the request could not be made or completed
     */
    public Optional<Boolean> activateProduct(String productId)
    {
        // -1 means there is no user id, so nothing is sent and absent is returned. Every other
        // value, including 0, goes on to activation.
        final int proxyUserId = OurAccountManager.getInstance().getUserId();
        if (-1 == proxyUserId) {
            Log.e(TAG, "Could not activate product. No user id.");
            return Optional.absent();
        }
        final String productVersion = ApplicationUtility.getProductVersion();
        // The same registration UUID string is used in the signed text and as the deviceId query
        // parameter, so the two always match.
        final String deviceId = CommonLogosServices.getRegistrationManager().getDeviceRegistrationUuid().toString();

        // Authorization
        final String authString = proxyUserId + "|" + productId + "|" + productVersion + "|" + deviceId;
        String authorization;
        Mac mac;
        try {
            // A missing algorithm or a rejected key is rethrown as a RuntimeException, so unlike
            // network failures it reaches the caller.
            mac = Mac.getInstance("HmacSHA256"); //$NON-NLS-1$
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

        SecretKeySpec spec = new SecretKeySpec(AUTHORIZATION_KEY, "HmacSHA256"); //$NON-NLS-1$

        try {
            mac.init(spec);
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        }

        try {
            // The text is encoded as UTF-8 before hashing, and the Base64 text of the digest
            // becomes the authorization parameter.
            byte[] bytes = authString.getBytes("UTF-8"); //$NON-NLS-1$
            byte[] digest = mac.doFinal(bytes);
            authorization = Base64.encodeToString(digest, 2);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        final String libraryEndpoint = LogosBaseUri.getBaseUri().libraryServerSecure;

        try {
            UrlPathBuilder builder = new UrlPathBuilder("user/activate");

            // Every value is URL-encoded before it is appended, including the Base64 signature, so
            // characters reserved in query strings are escaped.
            builder.appendParameter("productId", UrlEncoding.encode(productId));
            builder.appendParameter("version", UrlEncoding.encode(productVersion));
            builder.appendParameter("deviceId", UrlEncoding.encode(deviceId));
            builder.appendParameter("authorization", UrlEncoding.encode(authorization));

            //noinspection UnnecessaryLocalVariable
            Uri uri = Uri.parse(libraryEndpoint).buildUpon().appendEncodedPath(builder.toUrlPath()).build();
            WebServiceConnection connection = getOrCreateConnectionForUri(uri);
            WebServiceRequest request = JsonWebServiceRequest.create(connection,
                    ProductActivationResponse.class);

            JsonWebServiceResponse response = ((JsonWebServiceRequest)request).getJsonResponse();
            ProductActivationResponse result = (ProductActivationResponse)response.getJsonContent();
            // A reply body returns true only when getSuccess() is non-null and true. A null or
            // false success value returns false and logs the server's message. A missing body or a
            // WebServiceException returns absent, which separates "could not ask" from "asked and
            // refused".
            if (result != null) {
                if (result.getSuccess() != null && result.getSuccess()) {
                    Log.i(TAG, "Product activated");
                    return Optional.of(true);
                }
                Log.e(TAG, "Error activating product: " + result.getMessage());
                return Optional.of(false);
            }
            Log.e(TAG, "Product activation request failed: no response data");
        } catch (WebServiceException e) {
            Log.e(TAG, "Product activation request failed", e);
        }
        return Optional.absent();
    }

    /**
     * Asks for the literal path segment "me" instead of a numeric user id.
     */
    public UserDto getCurrentUser() {
        return getUserById("me");
    }

    /**
     * Returns the user only for HTTP 200. Any other status or a WebServiceException yields null,
     * so null does not tell a missing user from a failed request.
     */
    public UserDto getUserById(String userId) {
        verifyNotClosed();
        try {
            String accountsService = LogosBaseUri.getBaseUri().accountsServiceV2;
            URI uri = URI.create(accountsService + "users/" + userId);
            WebServiceConnection connection = getOrCreateConnectionForUri(uri);
            WebServiceRequest request = JsonWebServiceRequest.create(connection,
                    new TypeReference<UserDto>() {});

            JsonWebServiceResponse response = ((JsonWebServiceRequest) request).getJsonResponse();
            // Only status 200 counts; other 2xx codes are logged as warnings and give null.
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                Log.i(TAG, "Current user query successful");
                return (UserDto) response.getJsonContent();
            }
            Log.w(TAG, "Received status code " + response.getStatusCode());
        } catch (WebServiceException e) {
            Log.w(TAG, "Exception while getting current user", e);
        }
        return null;
    }

    public UserRolesCollectionDto getCurrentUserRoles() {
        verifyNotClosed();
        try {
            int userId = OurAccountManager.getInstance().getUserId();
            // Only a positive user id sends a request. 0 or any negative id returns null with no
            // call and no log.
            if (userId > 0) {
                String accountsService = LogosBaseUri.getBaseUri().accountsServiceV2;
                URI uri = URI.create(accountsService + "users/" + userId + "/roles");
                WebServiceConnection connection = getOrCreateConnectionForUri(uri);
                WebServiceRequest request = JsonWebServiceRequest.create(connection,
                        new TypeReference<UserRolesCollectionDto>() {});

                JsonWebServiceResponse response = ((JsonWebServiceRequest) request).getJsonResponse();
                if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "Current user query successful");
                    return (UserRolesCollectionDto) response.getJsonContent();
                }
                Log.w(TAG, "Received status code " + response.getStatusCode());
            }
        } catch (WebServiceException e) {
            Log.w(TAG, "Exception while getting current user roles", e);
        }
        return null;
    }

    /**
     * Every filter is optional. A null argument, or an empty set for relationships or kinds,
     * leaves that parameter out of the URL.
     */
    public GroupResults getGroups(
            Integer userId,
            List<Integer> ids,
            String query,
            EnumSet<SearchableRelationship> relationships,
            Integer start,
            Integer count,
            Integer distance,
            Location location,
            EnumSet<GroupKind> kinds)
    {
        verifyNotClosed();
        UrlPathBuilder builder = new UrlPathBuilder(LogosBaseUri.getBaseUri().accountsServiceV1 + "groups");
        if (userId != null) {
            builder.appendParameter("userId", userId.toString());
        }
        if (ids != null) {
            // The ids are joined with commas; for example, [3, 7] gives ids=3,7.
            builder.appendParameter("ids", StringUtility.join(ids, ","));
        }
        if (query != null) {
            // Only the free-text query is URL-encoded here. The numeric values and the joined enum
            // values are appended as they are.
            builder.appendParameter("q", UrlEncoding.encode(query));
        }
        if (relationships != null && relationships.size() != 0) {
            // Each relationship contributes its getUriParameterValue() text, and the texts are
            // joined by commas. EnumSet iterates in declaration order, so the same set always
            // yields the same string.
            String relationshipValue = StringUtility.join(
                    Iterables.transform(relationships, new OurFunction<SearchableRelationship, String>() {
                        @Override
                        public String apply(SearchableRelationship in) {
                            return in.getUriParameterValue();
                        }
                    }),
                    ",");
            builder.appendParameter("relationship", relationshipValue);
        }
        if (kinds != null && kinds.size() != 0) {
            String kindsValue = StringUtility.join(
                    Iterables.transform(kinds, new OurFunction<GroupKind, String>() {
                        @Override
                        public String apply(GroupKind in) {
                            return in.getUriParameterValue();
                        }
                    }),
                    ",");
            builder.appendParameter("kinds", kindsValue);
        }
        if (start != null) {
            builder.appendParameter("start", start.toString());
        }
        if (count != null) {
            builder.appendParameter("count", count.toString());
        }
        if (distance != null) {
            builder.appendParameter("distance", distance.toString());
        }
        // A location always adds both latitude and longitude, as the String.valueOf text of each
        // double.
        if (location != null) {
            builder.appendParameter("latitude", String.valueOf(location.getLatitude()));
            builder.appendParameter("longitude", String.valueOf(location.getLongitude()));
        }
        try {
            String uri = builder.toUrlPath();

            WebServiceConnection connection = getOrCreateConnectionForUri(uri);
            // getGroups is the only method in this class that sets an explicit timeout on its
            // connection.
            connection.setTimeout(40000);
            WebServiceRequest request = JsonWebServiceRequest.create(connection, GroupResults.class);

            JsonWebServiceResponse response = ((JsonWebServiceRequest) request).getJsonResponse();
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                Log.i(TAG, "Group query successful");
                return (GroupResults) response.getJsonContent();
            }
            Log.w(TAG, "Received status code " + response.getStatusCode());
        } catch (WebServiceException e) {
            Log.w(TAG, "Exception while getting groups", e);
        }
        return null;
    }

    /**
     * groupId is concatenated into the path without encoding. HTTP 200 returns the group; anything
     * else, or a WebServiceException, returns null.
     */
    public Group getGroup(String groupId){
        UrlPathBuilder builder = new UrlPathBuilder(LogosBaseUri.getBaseUri().accountsServiceV1 + "groups/" + groupId);
        try {
            String uri = builder.toUrlPath();
            WebServiceConnection connection = getOrCreateConnectionForUri(uri);

            WebServiceRequest request = JsonWebServiceRequest.create(connection, Group.class);

            JsonWebServiceResponse response = ((JsonWebServiceRequest) request).getJsonResponse();
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                Log.i(TAG, "Group query successful");
                return (Group) response.getJsonContent();
            }
            Log.w(TAG, "Received status code " + response.getStatusCode());
        } catch (WebServiceException e) {
            Log.w(TAG, "Exception while getting groups", e);
        }
        return null;
    }


    /**
     * start and count are primitive ints, so both are always sent. results stays null unless the
     * status is 200.
     */
    public GroupInviteResults getGroupInvites(int start, int count) {
        verifyNotClosed();
        GroupInviteResults results = null;
        Uri.Builder builder = new Uri.Builder()
                .encodedPath(LogosBaseUri.getBaseUri().accountsServiceV1 + "invites")
                .appendQueryParameter("start", String.valueOf(start))
                .appendQueryParameter("count", String.valueOf(count));

        try {
            WebServiceRequest request = JsonWebServiceRequest.create(
                    getOrCreateConnectionForUri(builder.toString()),
                    GroupInviteResults.class);
            JsonWebServiceResponse response = ((JsonWebServiceRequest)request).getJsonResponse();
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                Log.i(TAG, "Group invites query successful");
                results = (GroupInviteResults) response.getJsonContent();
            }
            else {
                Log.w(TAG, "Received status code " + response.getStatusCode());
            }
        } catch (WebServiceException e) {
            Log.w(TAG, "Exception while getting group invites", e);
        }
        return results;
    }

    /**
     * Sends a POST with no body. A status of 200 or 201 counts as success; any other status, or a
     * WebServiceException, returns false.
     */
    public boolean acceptGroupInvite(final int inviteId) {
        verifyNotClosed();
        URI uri = UriUtility.createFromString(LogosBaseUri.getBaseUri().accountsServiceV1 + "groups/invites/" + String.valueOf(inviteId) + "/accept");
        try {

            WebServiceRequest request = new WebServiceRequest(getOrCreateConnectionForUri(uri));
            request.setRequestMethod(WebServiceConnection.RequestMethodPost);
            WebServiceResponse response = request.getResponse();
            int statusCode = response.getStatusCode();
            if (statusCode == HttpURLConnection.HTTP_OK ||
                statusCode == HttpURLConnection.HTTP_CREATED) {
                // success
                Log.i(TAG, "Accepted group invite");
                return true;
            }
            else {
                Log.w(TAG, String.format("Attempt to accept group invite received response code %d", statusCode));
            }
        } catch (WebServiceException e) {
            Log.w(TAG, "Exception while accepting group invite", e);
        }
        return false;
    }

    /**
     * Same flow as acceptGroupInvite, but success here is status 200 or 204, the latter being a
     * reply with no content.
     */
    public boolean declineGroupInvite(final int inviteId) {
        verifyNotClosed();
        URI uri = UriUtility.createFromString(LogosBaseUri.getBaseUri().accountsServiceV1 + "/invites/" + String.valueOf(inviteId) + "/decline");
        try {

            WebServiceRequest request = new WebServiceRequest(getOrCreateConnectionForUri(uri));
            request.setRequestMethod(WebServiceConnection.RequestMethodPost);
            WebServiceResponse response = request.getResponse();
            int statusCode = response.getStatusCode();
            if (statusCode == HttpURLConnection.HTTP_OK ||
                statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
                // success
                Log.i(TAG, "Declined group invite");
                return true;
            }
            else {
                Log.w(TAG, String.format("Attempt to decline group invite received response code %d", statusCode));
            }
        } catch (WebServiceException e) {
            Log.w(TAG, "Exception while declining group invite", e);
        }
        return false;
    }
}
