/*
 * Maps an integer call id to a short dynamic URL and back, using base 36 and accepting only the
 * exact text the encoder produces.
 */
package com.alibaba.citrus.extension.rpc.impl;

import com.alibaba.citrus.extension.rpc.DynamicURLParser;

/**
 * 动态链接为 "~" 加调用序号的36进制形式，如 123 编码为 "~3f"；其它链接解码为null
 */
public class DefaultDynamicURLParser implements DynamicURLParser {
    private static final String PREFIX = "~";

    public String toDynamicURL(Integer id) {
        return PREFIX + Integer.toString(id, Character.MAX_RADIX);
    }

    public Integer decodeDynamicURL(String url) {
        if (url == null || !url.startsWith(PREFIX)) {
            return null;
        }
        try {
            // Example: '~3F' parses to 123 but re-encodes as '~3f', so it is rejected, as is
            // '~03f'.
            Integer id = Integer.valueOf(url.substring(PREFIX.length()), Character.MAX_RADIX);
            // 只接受本类编码出的形式
            return toDynamicURL(id).equals(url) ? id : null;
        } catch (NumberFormatException e) {
            // A bare '~', characters outside base 36 or a value beyond int range all end here as
            // null.
            return null;
        }
    }
}
