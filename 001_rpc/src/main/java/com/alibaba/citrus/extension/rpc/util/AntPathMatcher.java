package com.alibaba.citrus.extension.rpc.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Ant风格的路径匹配，交由 Spring 的 AntPathMatcher 完成
 */
public class AntPathMatcher implements PathMatcher {
    private static final Pattern                          VARIABLE = Pattern.compile("\\{([^}]+)\\}");

    private final org.springframework.util.AntPathMatcher matcher  = new org.springframework.util.AntPathMatcher();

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

    /**
     * 路径只匹配模板的 "**" 形式时，变量的值可跨越多段，如 "/a/{id}" 与 "/a/b/c" 得出 id 为 "b/c"
     */
    public Map<String, String> extractUriTemplateVariables(String pattern, String path) {
        if (matcher.match(pattern, path)) {
            return matcher.extractUriTemplateVariables(pattern, path);
        }
        Map<String, String> variables = new LinkedHashMap<String, String>();
        List<String> names = new ArrayList<String>();
        StringBuilder regex = new StringBuilder();
        Matcher variable = VARIABLE.matcher(pattern);
        int end = 0;
        while (variable.find()) {
            regex.append(Pattern.quote(pattern.substring(end, variable.start()))).append("(.*)");
            names.add(variable.group(1));
            end = variable.end();
        }
        Matcher values = Pattern.compile(regex.append(Pattern.quote(pattern.substring(end))).toString()).matcher(path);
        if (values.matches()) {
            for (int i = 0; i < names.size(); i++) {
                variables.put(names.get(i), values.group(i + 1));
            }
        }
        return variables;
    }

    public Comparator<String> getPatternComparator(String path) {
        return matcher.getPatternComparator(path);
    }

    public String combine(String pattern1, String pattern2) {
        return matcher.combine(pattern1, pattern2);
    }
}
