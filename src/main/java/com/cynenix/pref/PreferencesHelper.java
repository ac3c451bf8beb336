package com.cynenix.pref;

import com.dradalor.data.models.LoginResponse;

/**
 * The signed-in session. A Java interface, so that callers may use both property syntax
 * (token = x, type, user) and the accessors (getToken(), setUser(json), ...).
 */
public interface PreferencesHelper {
    String getToken();

    void setToken(String token);

    String getType();

    void setType(String type);

    String getUserId();

    void setUserId(String userId);

    String getNotification();

    void setNotification(String notification);

    /** The stored user, parsed from the JSON given to setUser. */
    LoginResponse.Data getUser();

    void setUser(String json);

    boolean isLoggedIn();

    void setIsLoggedIn();

    void clear();
}
