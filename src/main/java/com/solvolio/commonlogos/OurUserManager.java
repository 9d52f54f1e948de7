package com.solvolio.commonlogos;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.type.TypeReference;
import com.solvolio.digitallibrary.web.AccountService;
import com.solvolio.documents.contracts.accounts.v2.UserDto;
import com.solvolio.documents.contracts.accounts.v2.UserRolesCollectionDto;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.ThreadUtility;

/**
 * Handles UserDto and UserRolesCollectionDto.
 *
 * <p>By default, reads from disk using SharedPrefs.
 */
public final class OurUserManager implements IUserManager {

    /**
     * The instance is created eagerly when the class loads, and it reads preferences in its
     * constructor, so ApplicationUtility must already be initialized before this class is first
     * touched.
     */
    private static final OurUserManager s_instance = new OurUserManager();

    private static final String SHARED_PREFS_NAME = "OurUserManager";
    private static final String USER_KEY = "UserDto";
    private static final String USER_ROLES_KEY = "UserRolesCollectionDto";

    @SuppressWarnings("NullableProblems")
    @Nullable
    private UserDto m_userDto;
    @SuppressWarnings("NullableProblems")
    @Nullable
    private UserRolesCollectionDto m_userRolesCollectionDto;

    public static OurUserManager getInstance() {
        return s_instance;
    }

    /**
     * We retrieve and store the UserDto and UserRolesCollectionDto on a background thread.
     */
    public void updateUserInfo() {
        // This makes blocking network calls, so it must run off the UI thread. The verify call
        // enforces that.
        ThreadUtility.verifyThreadIsInBackground();
        AccountService accountService = new AccountService();

        UserDto userDto = accountService.getCurrentUser();
        UserRolesCollectionDto userRolesCollectionDto = accountService.getCurrentUserRoles();

        accountService.close();

        // A null result leaves both the stored copy and the cached copy as they were, so a failed
        // fetch keeps the last known user.
        if (userDto != null) {
            ApplicationUtility.getApplicationContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString(USER_KEY, JsonUtility.toJson(userDto))
                    .apply();

            // The field is assigned only after the preferences write is queued. Readers take a
            // single snapshot of the field and do not lock it.
            m_userDto = userDto;
        }
        if (userRolesCollectionDto != null) {
            ApplicationUtility.getApplicationContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString(USER_ROLES_KEY, JsonUtility.toJson(userRolesCollectionDto))
                    .apply();

            m_userRolesCollectionDto = userRolesCollectionDto;
        }
    }

    /**
     * Returns the email address for the current user.
     *
     * <p>Can be called from a thread other than the UI Thread.
     *
     * @return the user email, or null
     */
    @Nullable
    public String getUserEmail() {
        UserDto userDto = m_userDto;
        return userDto != null ? userDto.email : null;
    }

    /**
     * Returns true if this user has demo account privileges.
     *
     * <p>Can be called from a thread other than the UI Thread.
     *
     * @return true if the user is a demo user
     */
    @Override
    public boolean isDemoUser() {
        UserRolesCollectionDto userRolesCollectionDto = m_userRolesCollectionDto;
        // A missing roles collection counts as not being a demo user.
        return userRolesCollectionDto != null &&
                userRolesCollectionDto.roleNames.contains("Demo User");
    }

    private OurUserManager() {
        SharedPreferences sharedPreferences =
                ApplicationUtility.getApplicationContext().getSharedPreferences(
                        SHARED_PREFS_NAME,
                        Context.MODE_PRIVATE);

        // Only keys that are present are parsed, so a fresh install leaves both fields null.
        if (sharedPreferences.contains(USER_KEY)) {
            m_userDto = JsonUtility.fromJson(
                    sharedPreferences.getString(USER_KEY, ""),
                    new TypeReference<UserDto>() {
                    });
        }
        if (sharedPreferences.contains(USER_ROLES_KEY)) {
            m_userRolesCollectionDto = JsonUtility.fromJson(
                    sharedPreferences.getString(USER_ROLES_KEY, ""),
                    new TypeReference<UserRolesCollectionDto>() {
                    });
        }
    }
}
