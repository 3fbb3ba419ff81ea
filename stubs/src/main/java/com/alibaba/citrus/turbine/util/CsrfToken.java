/*
 * Stand-in for the host framework's CSRF token: a long-lived token kept in the session.
 */
package com.alibaba.citrus.turbine.util;

import java.util.UUID;

import javax.servlet.http.HttpSession;

public class CsrfToken {
    public static final String LONG_LIVE_TOKEN_KEY = "_csrf_token_long_live";

    /**
     * The session's token, made on first use.
     */
    public static String getLongLiveTokenInSession(HttpSession session) {
        synchronized (session) {
            String token = (String) session.getAttribute(LONG_LIVE_TOKEN_KEY);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                session.setAttribute(LONG_LIVE_TOKEN_KEY, token);
            }
            return token;
        }
    }
}
