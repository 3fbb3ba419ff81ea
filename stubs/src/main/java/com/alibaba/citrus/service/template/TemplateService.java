/*
 * Stand-in for the host framework's template service.
 */
package com.alibaba.citrus.service.template;

import java.io.IOException;
import java.io.Writer;

public interface TemplateService {
    boolean exists(String templateName);

    void writeTo(String templateName, TemplateContext context, Writer writer) throws TemplateException, IOException;
}
