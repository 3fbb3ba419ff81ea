/*
 * Stand-in for the host framework: fills $1, $2... of a text with the groups of a match.
 */
package com.alibaba.citrus.util.internal.regex;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MatchResultSubstitution {
    private static final Pattern GROUP = Pattern.compile("\\$(\\d)");

    private final MatchResult match;

    public MatchResultSubstitution(MatchResult match) {
        this.match = match;
    }

    public MatchResult getMatch() {
        return match;
    }

    public String substitute(String input) {
        Matcher matcher = GROUP.matcher(input);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            int group = Integer.parseInt(matcher.group(1));
            String value = group <= match.groupCount() ? match.group(group) : "";
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : value));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
