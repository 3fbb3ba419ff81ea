/*
 * Checks each response writer's output for fixed inputs: JSON with property filters applied, JSONP
 * wrapping that depends on the callback name, XML built from a bean tree, and the three XSS
 * processing types. The JSONP and XML cases write through a DefaultRPCRequestContext into a mock
 * response and read back its body, while the JSON case writes straight into a StringWriter.
 */
package com.alibaba.citrus.extension.rpc.response;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.alibaba.citrus.extension.rpc.annotation.XssType;
import com.alibaba.citrus.extension.rpc.impl.DefaultRPCRequestContext;
import com.alibaba.citrus.extension.rpc.response.impl.JSONPResponseWriter;
import com.alibaba.citrus.extension.rpc.response.impl.JSONResponseWriter;
import com.alibaba.citrus.extension.rpc.response.impl.Trim2NullPropertyFilter;
import com.alibaba.citrus.extension.rpc.response.impl.XMLResponseWriter;
import com.alibaba.citrus.extension.rpc.security.XssPropertyFilterFactory;
import com.alibaba.citrus.extension.rpc.security.XssUtil;

public class ResponseWritersTest {
    /**
     * A script element between two plain letters, which each XSS type treats differently.
     */
    private static final String SCRIPT = "a<script>alert(1)</script>b";

    private final MockHttpServletRequest  request  = new MockHttpServletRequest();
    private final MockHttpServletResponse response = new MockHttpServletResponse();

    @Test
    public void jsonAppliesFiltersAndEscapesSlashAndTab() throws Exception {
        StringWriter out = new StringWriter();
        new JSONResponseWriter().writeData(request, out, new User(" a/b\t", "  ", SCRIPT, Arrays.asList("x")),
                new PropertyFilter[] { new Trim2NullPropertyFilter(),
                        XssPropertyFilterFactory.getPropertyFilter(XssType.delete.name()) });
        // Traced: " a/b\t" trims to "a/b" and its slash is written as \/; the blank "  " trims to
        // null and is left out; the note loses its script element, leaving "ab".
        assertEquals("{\"name\":\"a\\/b\",\"note\":\"ab\",\"tags\":[\"x\"]}", out.toString());
    }

    @Test
    public void jsonpWrapsInSafeCallbackOnly() throws Exception {
        request.setParameter("callback", "jQuery.cb_1");
        new JSONPResponseWriter().write(context(), Arrays.asList(1, 2));
        // The callback "jQuery.cb_1" is accepted: the JSON body is wrapped as callback(...) with a
        // trailing semicolon, and the response is typed text/javascript.
        assertEquals("jQuery.cb_1([1,2]);", response.getContentAsString());
        assertEquals("text/javascript", response.getContentType());

        // A fresh response keeps the refused write from appending to the first body.
        MockHttpServletResponse unsafe = new MockHttpServletResponse();
        request.setParameter("callback", "alert(1)//");
        new JSONPResponseWriter().write(new DefaultRPCRequestContext(request, unsafe), 1);
        // A callback containing parentheses and a comment marker is refused, and the body is a
        // fixed message instead of any script.
        assertEquals("XSS request injection !", unsafe.getContentAsString());
    }

    @Test
    public void xmlWritesBeanTreeEscapedWithoutNulls() throws Exception {
        new XMLResponseWriter().write(context(), new User("a&b", null, "<i>", Arrays.asList(new User("x", null,
                null, null))));
        // Properties become child elements of result, & and angle brackets become entities, and
        // null properties (blank, and the inner user's note and tags) produce no element.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><name>a&amp;b</name><note>&lt;i&gt;</note>"
                + "<tags><user><name>x</name></user></tags></result>", response.getContentAsString());

        MockHttpServletResponse items = new MockHttpServletResponse();
        new XMLResponseWriter().write(new DefaultRPCRequestContext(request, items), new User("a", null, null,
                Arrays.asList("x", null, 1)));
        // List items are wrapped in an element named by their lower-cased simple class name, and
        // the null item is skipped.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><name>a</name><tags><string>x</string>"
                + "<integer>1</integer></tags></result>", items.getContentAsString());

        MockHttpServletResponse none = new MockHttpServletResponse();
        new XMLResponseWriter().write(new DefaultRPCRequestContext(request, none), null);
        // A null result still yields the declaration and an empty root element.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result/>", none.getContentAsString());
    }

    @Test
    public void xssTypes() {
        // delete drops the script element with its content, escape turns angle brackets into
        // entities, and none returns the input unchanged.
        assertEquals("ab", XssUtil.process(XssType.delete.name(), SCRIPT));
        assertEquals("a&lt;script&gt;alert(1)&lt;/script&gt;b", XssUtil.process(XssType.escape.name(), SCRIPT));
        assertEquals(SCRIPT, XssUtil.process(XssType.none.name(), SCRIPT));
    }

    private DefaultRPCRequestContext context() {
        return new DefaultRPCRequestContext(request, response);
    }

    public static class User {
        private final String       name;
        private final String       blank;
        private final String       note;
        private final List<?>      tags;

        User(String name, String blank, String note, List<?> tags) {
            this.name = name;
            this.blank = blank;
            this.note = note;
            this.tags = tags;
        }

        public String getName() {
            return name;
        }

        public String getBlank() {
            return blank;
        }

        public String getNote() {
            return note;
        }

        public List<?> getTags() {
            return tags;
        }
    }
}
