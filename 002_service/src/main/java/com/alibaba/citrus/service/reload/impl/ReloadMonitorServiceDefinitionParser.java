/*
 * Turns the reload element of a Spring XML configuration into a bean definition for
 * ReloadMonitorServiceImpl. Common bean attributes are parsed first, then interval is copied as a
 * property, then include and exclude are copied as includeServices and excludeServices.
 * getDefaultName supplies the comma-separated default names.
 */
package com.alibaba.citrus.service.reload.impl;

import com.alibaba.citrus.springext.support.parser.AbstractNamedBeanDefinitionParser;
import com.alibaba.citrus.springext.util.SpringExtUtil;
import com.alibaba.citrus.util.StringUtil;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

public class ReloadMonitorServiceDefinitionParser extends AbstractNamedBeanDefinitionParser<ReloadMonitorServiceImpl> {

    @Override
    protected void doParse(Element element, ParserContext parserContext, BeanDefinitionBuilder builder) {
        SpringExtUtil.parseBeanDefinitionAttributes(element, parserContext, builder);

        // 将interval属性直接设置成bean的property
        SpringExtUtil.attributesToProperties(element, builder, new String[] { "interval" });
        // A blank or whitespace-only attribute trims to null, so the property stays unset rather
        // than empty. The single string is left to Spring's type conversion for the String[]
        // setter.
        String include = StringUtil.trimToNull(element.getAttribute("include"));
        if (include != null) {
            builder.addPropertyValue("includeServices", include);
        }
        String exclude = StringUtil.trimToNull(element.getAttribute("exclude"));
        if (exclude != null) {
            builder.addPropertyValue("excludeServices", exclude);
        }
    }

    @Override
    protected String getDefaultName() {
        return "reload,reloadService";
    }
}
