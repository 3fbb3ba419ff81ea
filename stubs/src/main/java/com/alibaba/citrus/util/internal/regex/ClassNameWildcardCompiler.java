/*
 * Stand-in for the host framework: compiles a class name pattern into a regex. "*" is one name
 * segment and "**" any number of them, each a group; with MATCH_PREFIX the pattern needs only
 * match the start of a name.
 */
package com.alibaba.citrus.util.internal.regex;

import java.util.regex.Pattern;

public class ClassNameWildcardCompiler {
    public static final int MATCH_PREFIX = 0x1000;

    public static Pattern compileClassName(String pattern, int options) {
        StringBuilder regex = new StringBuilder("^");
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '*' && i + 1 < pattern.length() && pattern.charAt(i + 1) == '*') {
                regex.append("(.*?)");
                i++;
            } else if (c == '*') {
                regex.append("([^.]*)");
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        if ((options & MATCH_PREFIX) == 0) {
            regex.append('$');
        }
        return Pattern.compile(regex.toString());
    }
}
