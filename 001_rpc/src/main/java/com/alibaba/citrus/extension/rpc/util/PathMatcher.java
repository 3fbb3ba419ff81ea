package com.alibaba.citrus.extension.rpc.util;

import java.util.Comparator;
import java.util.Map;

/**
 * 路径匹配util
 */
public interface PathMatcher {

	/**
	 * 判断给定的路径是否包含通配符，如果包含，我们应该扫描这个pattern。
	 * pattern 不包含通配符 返回false
	 */
	boolean isPattern (String path);

	/**
	 * 查看请求路径和pattern是否匹配
	 */
	boolean match (String pattern, String path);

	/**
	 * 判断指定路径是否是给定路径开始
	 */
	boolean matchStart (String pattern, String path);

	/**
	 * 给定一个有效的路径，提取由pattern决定的路径部分。
	 */
	String extractPathWithinPattern (String pattern, String path);

	/**
	 * 给定一个pattern和路径，返回 template变量和它们的值的映射
	 */
	Map<String, String> extractUriTemplateVariables (String pattern, String path);

	/**
	 * 返回一个比较器，用于将pattern和有效穷举路径一同排序
	 * @return a comparator capable of sorting patterns in order of explicitness
	 */
	Comparator<String> getPatternComparator (String path);

	/**
	 * 组合两个模式的通配符选项
	 */
	String combine (String pattern1, String pattern2);
}
