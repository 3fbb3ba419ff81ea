/*
 * Keeps every property and name as they are. It trims string values and turns blank ones into
 * null, so "  a " becomes "a" and "   " becomes null. Other values pass through unchanged. In the
 * XML writer, a value turned null is left out.
 */
package com.alibaba.citrus.extension.rpc.response.impl;

import com.alibaba.citrus.extension.rpc.response.PropertyFilter;
import com.alibaba.citrus.util.StringUtil;

public class Trim2NullPropertyFilter implements PropertyFilter {

    @Override
    public boolean acceptValue(Object source, String field, Object value) {
        return true;
    }

    @Override
    public String processName(Object source, String name) {
        return name;
    }

    @Override
    public Object processValue(Object source, String field, Object value) {
    	if(value instanceof String) {
    		return StringUtil.trimToNull((String) value);
    	}
    	
        return value;
    }

}
