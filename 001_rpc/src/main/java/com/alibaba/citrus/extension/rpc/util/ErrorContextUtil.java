/*
 * Keeps one ErrorContext per thread. getCurrentErrorContext creates and stores a
 * DefaultErrorContext whenever none is set, including after a null was set, so it never returns
 * null.
 */
package com.alibaba.citrus.extension.rpc.util;

import com.alibaba.citrus.extension.rpc.validation.DefaultErrorContext;
import com.alibaba.citrus.extension.rpc.validation.ErrorContext;

public class ErrorContextUtil {
	private static ThreadLocal<ErrorContext> threadLocal = new ThreadLocal<ErrorContext>();

	public static void setCurrentErrorContext(ErrorContext errorContext){
		threadLocal.set(errorContext);
	}

	public static ErrorContext getCurrentErrorContext() {
		ErrorContext errorContext = threadLocal.get();
		if (errorContext == null) {
			errorContext = new DefaultErrorContext();
			threadLocal.set(errorContext);
		}
		return errorContext;
	}
}
