/*
 * Reads the saved login from the private "session" preferences into a Session snapshot when the
 * screen is created. Subclasses can then call isSessionValid to learn whether the user logged out,
 * or logged in again with a new session, since the screen opened. Session only holds the values it
 * read when it was built, so a later change to the preferences is seen only by building a new one.
 * PermissionChecker asks the platform whether the write-storage permission is granted, using this
 * activity as its context.
 */
package com.lanvalio.sketch.lib.base;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * Base of the screens: the saved login as session, the storage permission check and the session
 * check.
 */
public class BaseSessionAppCompatActivity extends AppCompatActivity {
    /** The preferences file the app saves its login in: user_id, login_id, session_id. */
    public static final String SESSION_PREFERENCES = "session";
    /**
     * The one permission that the list screens' permission steps check and request.
     */
    public static final String STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Null until onCreate runs. After that it is never replaced, which is what lets isSessionValid
     * compare against the login the screen opened with.
     */
    public Session session;
    public PermissionChecker permissionChecker = new PermissionChecker();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate so the context is ready. A login saved later is not reflected
        // in this snapshot.
        session = new Session(getSharedPreferences(SESSION_PREFERENCES, MODE_PRIVATE));
    }

    /**
     * A screen opened logged in stays valid only while the same login is saved.
     */
    public boolean isSessionValid() {
        // A fresh read of the preferences, unlike the session field.
        Session saved = new Session(getSharedPreferences(SESSION_PREFERENCES, MODE_PRIVATE));
        // A screen opened logged out is always valid. Example: the screen opened with one session
        // id and the user then logged out or logged in again; the saved id now differs, so the
        // screen is invalid.
        return !session.isLoggedIn() || session.getSessionId().equals(saved.getSessionId());
    }

    /**
     * This part of the app shows no progress dialog, so there is nothing to hide.
     */
    public void hideProgress() {
    }

    /**
     * Snapshot of the three saved keys. A missing user_id gives -1, and missing strings give an
     * empty string.
     */
    public static class Session {
        private final int userId;
        private final String loginId;
        private final String sessionId;

        public Session(SharedPreferences preferences) {
            userId = preferences.getInt("user_id", -1);
            loginId = preferences.getString("login_id", "");
            sessionId = preferences.getString("session_id", "");
        }

        public int getUserId() {
            return userId;
        }

        public String getLoginId() {
            return loginId;
        }

        public String getSessionId() {
            return sessionId;
        }

        public boolean isLoggedIn() {
            // Both a user id and a session id must be present; a saved login id alone does not
            // count.
            return userId != -1 && !sessionId.isEmpty();
        }
    }

    public class PermissionChecker {
        public boolean hasPermission() {
            // Asked fresh on every call with nothing cached, so a grant made in system settings is
            // seen the next time.
            return ContextCompat.checkSelfPermission(BaseSessionAppCompatActivity.this, STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED;
        }
    }
}
