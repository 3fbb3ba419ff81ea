/*
 * Hands out one shared XSSPropertyFilter per XSS mode name, each built once when the class loads.
 * getPropertyFilter looks the name up exactly and case-sensitively, unlike the case-insensitive
 * comparison in XssUtil. Any unknown or null name falls back to the delete filter.
 */
package com.alibaba.citrus.extension.rpc.security;

import com.alibaba.citrus.extension.rpc.annotation.XssType;
import com.alibaba.citrus.extension.rpc.response.PropertyFilter;

import java.util.HashMap;
import java.util.Map;

public class XssPropertyFilterFactory {
	private static final Map<String, PropertyFilter> xssPropertyFilters = new HashMap<String, PropertyFilter>();
	private static final PropertyFilter deleteXssFilter = new XSSPropertyFilter(XssType.delete.name());
	private static final PropertyFilter escapeXssFilter = new XSSPropertyFilter(XssType.escape.name());
	private static final PropertyFilter noneXssFilter = new XSSPropertyFilter(XssType.none.name());
	static {
		xssPropertyFilters.put(XssType.delete.name(), deleteXssFilter);
		xssPropertyFilters.put(XssType.escape.name(), escapeXssFilter);
		xssPropertyFilters.put(XssType.none.name(), noneXssFilter);
	}
	public static PropertyFilter getPropertyFilter(String xssType) {
		PropertyFilter xssPropertyFilter = xssPropertyFilters.get(xssType);
		// For example, "ESCAPE" is not a key here, so it yields the delete filter.
		return xssPropertyFilter != null ? xssPropertyFilter : deleteXssFilter;
	}
}
