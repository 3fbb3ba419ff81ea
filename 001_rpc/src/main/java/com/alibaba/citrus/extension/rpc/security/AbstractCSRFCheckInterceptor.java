/*
 * Runs a CSRF token check before each RPC invocation and blocks the call when the check fails.
 * beforeInvoke asks the subclass's isValidCSRFToken for a verdict, records a system error in the
 * error context on failure, and returns that verdict; afterInvoke does nothing. The request
 * parameter holding the token defaults to csrf_token and can be changed through setCsrfTokenKey.
 */
package com.alibaba.citrus.extension.rpc.security;

import com.alibaba.citrus.extension.rpc.RPCInvokeInterceptor;
import com.alibaba.citrus.extension.rpc.RPCRequestContext;
import com.alibaba.citrus.extension.rpc.validation.DefaultErrorContext;
import com.alibaba.citrus.extension.rpc.validation.ErrorContext;
import com.alibaba.citrus.extension.rpc.validation.ErrorItem;

public abstract class AbstractCSRFCheckInterceptor implements RPCInvokeInterceptor {
	private String csrfTokenKey = "csrf_token";

	public void setCsrfTokenKey (String csrfTokenKey) {
		this.csrfTokenKey = csrfTokenKey;
	}

	protected String getCSRFTokenKey() {
		return csrfTokenKey;
	}

	@Override
	public boolean beforeInvoke (Object componentInstance, Object[] args, RPCRequestContext requestContext, ErrorContext errorContext) {
		boolean isValid = isValidCSRFToken(requestContext, errorContext);
		if (!isValid) {
			errorContext.addError(ErrorItem.create("rpc_500", ErrorItem.SYSTEM_ERROR_CODE, "csrf token is invalid."));
			// Only a DefaultErrorContext carries the CSRF flag; any other ErrorContext gets the
			// error item alone.
			if (errorContext instanceof DefaultErrorContext) {
				((DefaultErrorContext) errorContext).setHasCSRFTokenError(true);
			}
		}
		return isValid;
	}

	@Override
	public void afterInvoke (Object componentInstance, Object result, RPCRequestContext requestContext, ErrorContext errorContext) {
	}

	/**
	 * 校验是否有效的 CSRF Token
	 */
	protected abstract boolean isValidCSRFToken (RPCRequestContext requestContext, ErrorContext errorContext);
}
