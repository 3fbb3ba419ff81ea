/*
 * Serializes the result to an XML string with a root element named result, and writes it to the
 * servlet response. The content type defaults to application/xml. buildXMLEntry writes a bean as
 * an element with one child per wrapper property. writeNode chooses how a property is written by
 * its type: simple, array, collection, map or nested bean. writeSimpleValue emits text elements
 * after running the filters. The whole document is built in a StringBuilder and written in one
 * call. Null values are left out.
 */
package com.alibaba.citrus.extension.rpc.response.impl;

import com.alibaba.citrus.extension.rpc.RPCResponseContext;
import com.alibaba.citrus.extension.rpc.response.PropertyFilter;
import com.alibaba.citrus.extension.rpc.response.ResponseWriter;
import com.alibaba.citrus.util.StringUtil;
import com.alibaba.nonda.databind.support.BeanPropertiesBindUtil;
import com.alibaba.nonda.dc.Wrapper;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * XML Writer写出操作
 */
public class XMLResponseWriter implements ResponseWriter {

    public void write(RPCResponseContext responseContext, Object result) throws IOException {
        String contentType = responseContext.getResponseContentType();

        if (StringUtil.isBlank(contentType)) {
            contentType = "application/xml";
        }

        HttpServletResponse response = responseContext.getResponse();

        // 设置返回类型
        response.setContentType(contentType);

        PrintWriter writer = response.getWriter();
        StringBuilder stb = new StringBuilder(128);
        stb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

        // For example, a String result "hi" gives <result>hi</result>. A bean with name "a" and a
        // list ["x"] under tags gives
        // <result><name>a</name><tags><string>x</string></tags></result>, with children in the
        // wrapper's property order.
        buildXMLEntry(result, "result", responseContext.getPropertyFilters(), stb);
        writer.write(stb.toString());
    }

    /**
     * Writes value as one element containing a child for each wrapper property, or its text when it
     * is a simple value. Properties whose value is null are skipped.
     */
    private void buildXMLEntry(Object value, String propertyName, PropertyFilter[] filters, StringBuilder stb) {
        // A null result is an empty root element; a null array or collection item is skipped.
        if (value == null) {
            // Only array and collection items arrive with a null name, so a null item writes
            // nothing.
            if (propertyName != null) {
                stb.append("<").append(propertyName).append("/>");
            }
            return;
        }
        Object source = value;
        Class<? extends Object> type = value.getClass();
        Wrapper wrapper = Wrapper.getWrapper(type);
        String[] propertyNames = wrapper.getPropertyNames();

        // Items of arrays and collections are named after their class with a lower-case first
        // letter. For example, an item of class OrderItem becomes <orderItem>.
        if (propertyName == null) {
            propertyName = type.getSimpleName();
            // 首字母转小写
            propertyName = Character.toLowerCase(propertyName.charAt(0)) + propertyName.substring(1);
        }

        // A simple value, such as a string item of a list, is written as text, e.g. <string>a</string>.
        if (BeanPropertiesBindUtil.isSimpleBindType(type)) {
            writeSimpleValue(filters, stb, propertyName, value, source);
            return;
        }

        // acceptValue is checked here only for bean elements. A rejection omits the whole element
        // with all its children. Simple values never go through acceptValue.
        boolean accept = true;

        if (filters != null) {
            for (PropertyFilter filter : filters) {
                if (!filter.acceptValue(source, propertyName, value)) {
                    accept = false;
                    break;
                }
            }
        }

        if (!accept) {
            return;
        }

        stb.append("<").append(propertyName).append(">");

        // Every property is passed the enclosing bean as source for the filters.
        for (String name : propertyNames) {
            Object propertyValue = wrapper.getPropertyValue(value, name);

            if (propertyValue == null) {
                // 默认不输出空
                continue;
            }

            writeNode(filters, stb, name, propertyValue, source);
        }

        stb.append("</").append(propertyName).append(">");

    }

    /**
     * Checks the type in order: simple types first, then arrays, collections and maps. Anything
     * else is treated as a nested bean.
     */
    private void writeNode(PropertyFilter[] filters, StringBuilder stb, String name, Object propertyValue,
                           Object source) {
        Class<? extends Object> valueType = propertyValue.getClass();

        if (BeanPropertiesBindUtil.isSimpleBindType(valueType)) {
            writeSimpleValue(filters, stb, name, propertyValue, source);
        } else if (valueType.isArray()) {
            // Array.getLength and Array.get also handle primitive arrays. Each item is boxed, so
            // int items become elements named integer.
            int length = Array.getLength(propertyValue);

            stb.append("<").append(name).append(">");

            for (int i = 0; i < length; i++) {
                buildXMLEntry(Array.get(propertyValue, i), null, filters, stb);
            }

            stb.append("</").append(name).append(">");
        } else if (propertyValue instanceof Collection<?>) {

            stb.append("<").append(name).append(">");

            for (Object obj : (Collection<?>) propertyValue) {
                buildXMLEntry(obj, null, filters, stb);
            }

            stb.append("</").append(name).append(">");
        } else if (propertyValue instanceof Map) {
            stb.append("<").append(name).append(">");

            // Each entry becomes an element named by the key's toString, and entries with null
            // values are skipped. The source passed on stays the enclosing bean, not the map.
            final Map map = (Map) propertyValue;
            for (Object key : map.keySet()) {
                Object value = map.get(key);

                if (value == null) {
                    continue;
                }

                // Recursing through writeNode lets nested maps, lists and beans inside a map be
                // written the same way.
                writeNode(filters, stb, key.toString(), value, source);
            }

            stb.append("</").append(name).append(">");
        } else {
            // A nested bean keeps the property's name as its element name, not its class name.
            buildXMLEntry(propertyValue, name, filters, stb);
        }
    }

    /**
     * The name passes through every processName in turn. The value passes through every
     * processValue, each called with the original field name rather than the renamed one.
     */
    private void writeSimpleValue(PropertyFilter[] filters, StringBuilder stb, String fieldName, Object propertyValue,
                                  Object source) {
        String nodeName = fieldName;

        if (filters != null) {
            for (PropertyFilter filter : filters) {
                nodeName = filter.processName(source, nodeName);
            }
        }

        if (filters != null) {
            for (PropertyFilter filter : filters) {
                propertyValue = filter.processValue(source, fieldName, propertyValue);
            }
        }

        // When a filter turns the value null, for example a blank string under
        // Trim2NullPropertyFilter, no element is written.
        if (propertyValue == null) {
            // 默认不输出空
            return;
        }

        // Only the text content goes through escapeXml; the element name is appended as it is.
        stb.append("<").append(nodeName).append(">").append(escapeXml(propertyValue.toString())).append("</").append(nodeName)
           .append(">");
    }

    // 转义XML文本中的特殊字符
    private static String escapeXml(String text) {
        // All five XML special characters are escaped, e.g. a<b&"c" becomes
        // a&lt;b&amp;&quot;c&quot;.
        StringBuilder buf = new StringBuilder(text.length());

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);

            switch (c) {
                case '<':
                    buf.append("&lt;");
                    break;
                case '>':
                    buf.append("&gt;");
                    break;
                case '&':
                    buf.append("&amp;");
                    break;
                case '"':
                    buf.append("&quot;");
                    break;
                case '\'':
                    buf.append("&apos;");
                    break;
                // All other characters are copied unchanged.
                default:
                    buf.append(c);
            }
        }

        return buf.toString();
    }
}
