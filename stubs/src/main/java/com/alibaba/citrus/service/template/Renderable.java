/*
 * Stand-in for the host framework: an object that a template renders through its text.
 */
package com.alibaba.citrus.service.template;

public interface Renderable {
    String render();
}
