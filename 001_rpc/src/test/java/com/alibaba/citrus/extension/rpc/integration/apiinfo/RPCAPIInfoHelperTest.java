/*
 * Builds API info for methods of the nested Resource class through RPCAPIInfoHelper and compares
 * parameter and return types after fastjson serialisation. A bean type shows as an array of
 * name/type properties, a List or Set as an array holding its element type, and String or Date by
 * short name.
 */
package com.alibaba.citrus.extension.rpc.integration.apiinfo;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import com.alibaba.citrus.extension.rpc.annotation.ResourceMapping;
import com.alibaba.citrus.extension.rpc.databind.JsonParam;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.SerializeWriter;

/**
 * The structure of parameters and results that an API page shows, written as the valve writes it.
 */
public class RPCAPIInfoHelperTest {
    @Test
    public void beansReferringToEachOtherAreExpandedOnce() throws Exception {
        // Order expands to its items property, a list of Item beans; Item's order property points
        // back to Order while Order is being expanded, so it shows only as its fully qualified
        // class name instead of recursing again.
        assertEquals("[{\"name\":\"items\",\"type\":[[{\"name\":\"name\",\"type\":\"String\"},{\"name\":\"order\",\"type\":[\""
                + Order.class.getName() + "\"]}]]}]", json(info("order").getReturType()));
    }

    @Test
    public void elementTypesOfListsOfSetsWildcardsAndTypeVariables() throws Exception {
        RPCAPIInfo lists = info("lists");
        // List<Set<String>> nests one array per collection level; List<? extends Date> and the
        // type variable T extends Date both resolve to their bound, Date.
        assertEquals("[[\"String\"]]", json(lists.getParmeters().get(0).getType()));
        assertEquals("[\"Date\"]", json(lists.getParmeters().get(1).getType()));
        assertEquals("[\"Date\"]", json(lists.getReturType()));
        // NamePage fixes Page's T to String, so the inherited List<T> getRows resolves to rows of
        // String.
        assertEquals("[{\"name\":\"rows\",\"type\":[\"String\"]}]", json(info("page").getReturType()));
    }

    private static RPCAPIInfo info(String name) throws Exception {
        // getMethods includes inherited public methods; the first one with a matching name is
        // used, and if none matches, NoSuchMethodException is thrown.
        for (java.lang.reflect.Method method : Resource.class.getMethods()) {
            if (method.getName().equals(name)) {
                return RPCAPIInfoHelper.getAPIInfo(name, method);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static String json(Object value) throws Exception {
        SerializeWriter out = new SerializeWriter();
        new JSONSerializer(out).write(value);
        StringWriter text = new StringWriter();
        out.writeTo(text);
        return text.toString();
    }

    public static class Resource {
        @ResourceMapping("order")
        public Order order() {
            return null;
        }

        @ResourceMapping("lists")
        public <T extends Date> List<T> lists(@JsonParam("sets") List<Set<String>> sets,
                                              @JsonParam("dates") List<? extends Date> dates) {
            return null;
        }

        @ResourceMapping("page")
        public NamePage page() {
            return null;
        }
    }

    public static class Order {
        public List<Item> getItems() {
            return null;
        }
    }

    public static class Item {
        public String getName() {
            return null;
        }

        public Order getOrder() {
            return null;
        }
    }

    public static class Page<T> {
        public List<T> getRows() {
            return null;
        }
    }

    public static class NamePage extends Page<String> {
    }
}
