/*
 * Checks the CSRF token by comparing the request parameter named by getCSRFTokenKey with the
 * long-lived token kept in the session.
 */
package com.alibaba.citrus.extension.rpc.security;

import com.alibaba.citrus.extension.rpc.RPCRequestContext;
import com.alibaba.citrus.extension.rpc.validation.ErrorContext;
import com.alibaba.citrus.turbine.util.CsrfToken;
import com.alibaba.citrus.util.StringUtil;

public class GenericCSRFCheckInterceptor extends AbstractCSRFCheckInterceptor {
	@Override
	protected boolean isValidCSRFToken (RPCRequestContext requestContext, ErrorContext errorContext) {
		// Requests that don't ask for the check pass. Otherwise both values are trimmed to null,
		// so a missing or blank token on either side fails, while " abc " matches a session value
		// of "abc".
		if (requestContext.isCheckCSRF()) {
			String tokenInRequest = StringUtil.trimToNull(requestContext.getRequest().getParameter(getCSRFTokenKey()));
			String tokenInSession = StringUtil.trimToNull(CsrfToken.getLongLiveTokenInSession(requestContext.getRequest().getSession()));
			return tokenInRequest != null && tokenInSession != null && tokenInRequest.equals(tokenInSession);
		}
		return true;
	}
}
