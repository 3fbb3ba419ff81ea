/*
 * A property filter that keeps every field and name unchanged and passes only String values
 * through XssUtil.process with its XSS mode. The no-arg constructor uses the delete mode.
 */
package com.alibaba.citrus.extension.rpc.security;

import com.alibaba.citrus.extension.rpc.annotation.XssType;
import com.alibaba.citrus.extension.rpc.response.PropertyFilter;

/**
 * 根据 xssType 值对字符串属性值进行防xss过滤
 */
public class XSSPropertyFilter implements PropertyFilter {
	private String xssType = XssType.delete.name();

	public XSSPropertyFilter() {
	}

	public XSSPropertyFilter(String xssType) {
		this.xssType = xssType;
	}

	@Override
	public boolean acceptValue(Object source, String field, Object value) {
		return true;
	}

	@Override
	public Object processValue (Object source, String field, Object value) {
		// Non-string values, including null, are returned as they are.
		if (value instanceof String) {
			return XssUtil.process(xssType, (String) value);
		}
		return value;
	}

	@Override
	public String processName (Object source, String name) {
		return name;
	}
}
