/*
 * Applies XSS handling to strings and checks JSONP callback names. process first passes the text
 * through KeyFilter.chkFilter. It then compares the mode case-insensitively: escape turns the
 * angle brackets of each script block into entities, none keeps the text, and any other mode,
 * including null, deletes those blocks. isJsonpCallback accepts only non-blank names made of word
 * characters and dots.
 */
package com.alibaba.citrus.extension.rpc.security;

import com.alibaba.citrus.extension.rpc.annotation.XssType;
import com.alibaba.citrus.util.StringUtil;
import com.alibaba.fasttext.utils.asapi.impl.KeyFilter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XssUtil {
	private XssUtil() {
	}

	private static final String regex = "<script[^>]*?>.*?</script[^>]*>";
	private static final Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern jsonpCallbackPattern = Pattern.compile("^[\\.\\w]+$");
	private static final String ESCAPE = XssType.escape.name();
	private static final String NONE = XssType.none.name();

	public static String process(String xssType, String target) {
		if(target == null) {
			return null;
		}
		target = KeyFilter.chkFilter(target, true);
		if(ESCAPE.equalsIgnoreCase(xssType)) {
			Matcher matcher = pattern.matcher(target);
			if (matcher.find()) {
				// 只转义 script 片段，保留其余内容
				StringBuffer escaped = new StringBuffer();
				do {
					// For example, a<script>x</script>b becomes a&lt;script&gt;x&lt;/script&gt;b.
					// quoteReplacement keeps any $ or \ inside the block literal.
					matcher.appendReplacement(escaped, Matcher.quoteReplacement(matcher.group().replace("<", "&lt;").replace(">", "&gt;")));
				} while (matcher.find());
				matcher.appendTail(escaped);
				return escaped.toString();
			} else {
				return target;
			}
		} else if (NONE.equalsIgnoreCase(xssType)) {
			return target;
		} else {
			return pattern.matcher(target).replaceAll("");
		}
	}
	public static Boolean isJsonpCallback(String callback) {
		if (StringUtil.isBlank(callback))
			return false;
		Matcher matcher = jsonpCallbackPattern.matcher(callback);
		return matcher.matches();
	}
}
