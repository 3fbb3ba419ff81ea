/*
 * Stand-in for the host framework: one component of the web application.
 */
package com.alibaba.citrus.webx;

public interface WebxComponent {
    String getName();
}
