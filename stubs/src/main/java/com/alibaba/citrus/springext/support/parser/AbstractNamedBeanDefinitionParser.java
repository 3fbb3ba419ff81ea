/*
 * Stand-in for the host framework: parses an element into a bean of the type argument, named by
 * its id or else by the first of the default names, the others being aliases.
 */
package com.alibaba.citrus.springext.support.parser;

import java.lang.reflect.ParameterizedType;

import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.xml.AbstractSingleBeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.util.StringUtils;
import org.w3c.dom.Element;

public abstract class AbstractNamedBeanDefinitionParser<T> extends AbstractSingleBeanDefinitionParser {
    /**
     * Comma-separated: the bean name, then its aliases.
     */
    protected abstract String getDefaultName();

    @Override
    protected Class<?> getBeanClass(Element element) {
        return (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    @Override
    protected String resolveId(Element element, AbstractBeanDefinition definition, ParserContext parserContext) {
        String id = element.getAttribute(ID_ATTRIBUTE);
        return StringUtils.hasText(id) ? id : StringUtils.commaDelimitedListToStringArray(getDefaultName())[0].trim();
    }

    @Override
    protected void registerBeanDefinition(BeanDefinitionHolder definition, BeanDefinitionRegistry registry) {
        super.registerBeanDefinition(definition, registry);
        String[] names = StringUtils.commaDelimitedListToStringArray(getDefaultName());
        if (definition.getBeanName().equals(names[0].trim())) {
            for (int i = 1; i < names.length; i++) {
                registry.registerAlias(definition.getBeanName(), names[i].trim());
            }
        }
    }
}
