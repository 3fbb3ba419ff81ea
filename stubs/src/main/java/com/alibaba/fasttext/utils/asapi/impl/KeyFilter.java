/*
 * Stand-in for the text keyword filter: no keyword list can be had here, so text passes through
 * unchanged.
 */
package com.alibaba.fasttext.utils.asapi.impl;

public class KeyFilter {
    public static String chkFilter(String text, boolean replace) {
        return text;
    }
}
