/*
 * Delegates every path-matching call to one Spring AntPathMatcher and changes only how URI
 * template variables are extracted, so a path that matches just as a whole-string pattern still
 * yields its variables.
 */
package com.alibaba.citrus.extension.rpc.util;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ant风格的路径匹配，交由 Spring 的 AntPathMatcher 完成
 */
public class AntPathMatcher implements PathMatcher {
    private final org.springframework.util.AntPathMatcher matcher = new org.springframework.util.AntPathMatcher() {
        /**
         * 路径只匹配模板的 "**" 形式时，模板整个作为一个串匹配，变量的值可跨越多段，如 "/a/{id}" 与
         * "/a/b/c" 得出 id 为 "b/c"；不匹配时没有变量
         */
        @Override
        public Map<String, String> extractUriTemplateVariables(String pattern, String path) {
            // Here match is the Spring superclass's own method; the check comes first because the
            // superclass's extraction throws IllegalStateException when the path does not match.
            if (match(pattern, path)) {
                return super.extractUriTemplateVariables(pattern, path);
            }
            Map<String, String> variables = new LinkedHashMap<String, String>();
            // Reached only when the segment-wise match failed, so the pattern is matched as one
            // string; the map is either filled or left empty, and the boolean result is not
            // needed.
            getStringMatcher(pattern).matchStrings(path, variables);
            return variables;
        }
    };

    public boolean isPattern(String path) {
        return matcher.isPattern(path);
    }

    public boolean match(String pattern, String path) {
        return matcher.match(pattern, path);
    }

    public boolean matchStart(String pattern, String path) {
        return matcher.matchStart(pattern, path);
    }

    public String extractPathWithinPattern(String pattern, String path) {
        return matcher.extractPathWithinPattern(pattern, path);
    }

    public Map<String, String> extractUriTemplateVariables(String pattern, String path) {
        return matcher.extractUriTemplateVariables(pattern, path);
    }

    public Comparator<String> getPatternComparator(String path) {
        return matcher.getPatternComparator(path);
    }

    public String combine(String pattern1, String pattern2) {
        return matcher.combine(pattern1, pattern2);
    }
}
