/*
 * Drives URLComponentMappingImpl end to end. Setup injects a databind service, a validation
 * service and a one-component WebxComponents, then registers UserResource under the "api"
 * namespace. Each test resolves a URL through find and executes the returned component against a
 * shared error context. Each find builds a fresh request context over the same mock request, so
 * parameters and the HTTP method set on the request carry over between finds within one test.
 */
package com.alibaba.citrus.extension.rpc.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.ReflectionTestUtils;

import com.alibaba.citrus.extension.rpc.RPCException;
import com.alibaba.citrus.extension.rpc.RPCInvokeInterceptor;
import com.alibaba.citrus.extension.rpc.RPCRequestContext;
import com.alibaba.citrus.extension.rpc.ServiceComponentMapping.ServiceComponent;
import com.alibaba.citrus.extension.rpc.annotation.HttpMethod;
import com.alibaba.citrus.extension.rpc.annotation.Interceptor;
import com.alibaba.citrus.extension.rpc.annotation.ResourceMapping;
import com.alibaba.citrus.extension.rpc.annotation.WebResource;
import com.alibaba.citrus.extension.rpc.databind.JsonParam;
import com.alibaba.citrus.extension.rpc.databind.PathParam;
import com.alibaba.citrus.extension.rpc.databind.RPCDatabindServiceImpl;
import com.alibaba.citrus.extension.rpc.validation.DefaultErrorContext;
import com.alibaba.citrus.extension.rpc.validation.ErrorContext;
import com.alibaba.citrus.extension.rpc.validation.ErrorItem;
import com.alibaba.citrus.webx.WebxComponent;
import com.alibaba.citrus.webx.WebxComponents;
import com.alibaba.nonda.databind.annotation.RequestParam;
import com.alibaba.nonda.validation.impl.ValidateServiceImpl;

/**
 * URL mapping, argument binding and the component's checks and interceptors.
 */
public class ServiceComponentTest {
    private static final List<String> calls = new ArrayList<String>();

    private final MockHttpServletRequest request  = new MockHttpServletRequest("GET", "/api/user/get_info/12.json");
    private final URLComponentMappingImpl mapping = new URLComponentMappingImpl();
    private final DefaultErrorContext     errors  = new DefaultErrorContext();
    private DefaultRPCRequestContext      context;

    @Before
    public void register() throws Exception {
        RPCDatabindServiceImpl databindService = new RPCDatabindServiceImpl();
        databindService.setBeanFactory(new DefaultListableBeanFactory());
        databindService.afterPropertiesSet();
        // The mapping's collaborators are set straight into its private fields by reflection
        // rather than by a container.
        ReflectionTestUtils.setField(mapping, "rpcDatabindService", databindService);
        ReflectionTestUtils.setField(mapping, "rpcValidateService", new ValidateServiceImpl());
        ReflectionTestUtils.setField(mapping, "components", new WebxComponents() {
            public String[] getComponentNames() {
                return new String[] { "app" };
            }

            public WebxComponent getComponent(String name) {
                return () -> name;
            }

            public WebxComponent getDefaultComponent() {
                return getComponent("app");
            }
        });
        mapping.setNamespace("api");
        // With namespace "api" and @WebResource("user"), the resource's methods are reached under
        // /api/user, as the tests' URLs show.
        mapping.registerComponent(new UserResource());
        calls.clear();
    }

    @Test
    public void camelCasedPathWithVariableIsMappedAndBound() throws Exception {
        ServiceComponent component = find("/api/user/get_info/12");
        // The request uses the underscored segment get_info, yet the reported pattern is the
        // camel-cased form of the method's mapping.
        assertEquals("/api/user/getInfo/{id}", context.getUrlPattern());
        assertEquals("12", context.getPathParameters().get("id"));
        // 12 comes from the path variable and 18 from age's defaultValue, since the request has no
        // age parameter.
        assertEquals("12:18", component.execute(context, errors));
        assertNull(find("/api/user/unknown/12"));

        // a value over several segments matches the "**" form only, and still binds the template's variable
        find("/api/user/get_info/1/2");
        assertEquals("/api/user/getInfo/{id}", context.getUrlPattern());
        assertEquals("1/2", context.getPathParameters().get("id"));
    }

    @Test
    public void unconvertibleValueIsAFieldError() throws Exception {
        request.setParameter("age", "old");
        // "old" cannot become an int, so execute returns null without calling getInfo and records
        // the error under the parameter's name.
        assertNull(find("/api/user/get_info/12").execute(context, errors));
        ErrorItem error = errors.getErrrors().next();
        assertEquals("age", error.getField());
        assertEquals("rpc_invalid_arg", error.getCode());
    }

    @Test
    public void jsonParameterKeepsElementType() throws Exception {
        request.setParameter("ids", "[1,2]");
        // Comparing with Long values proves the elements were converted to the declared List<Long>
        // element type, because Integer 1 does not equal 1L.
        assertEquals(Arrays.asList(1L, 2L), find("/api/user/sum").execute(context, errors));

        // Truncated JSON cannot be parsed, so the call returns null and the first error names the
        // ids parameter.
        request.setParameter("ids", "[1,");
        assertNull(find("/api/user/sum").execute(context, errors));
        assertEquals("ids", errors.getErrrors().next().getField());
    }

    @Test
    public void httpMethodAndProducesAreChecked() throws Exception {
        request.setMethod("GET");
        // save is mapped to POST only, so a GET is refused with an RPCException whose message
        // names the allowed method.
        expectRefused(find("/api/user/save"), "POST");
        request.setMethod("POST");
        ServiceComponent component = find("/api/user/save");
        // Set after find, because find always resets the accept type to application/json.
        context.setRequestAcceptType("application/xml");
        expectRefused(component, "application/json");
    }

    @Test
    public void interceptorsRunInOrderAndFalseStopsTheCall() throws Exception {
        request.setMethod("POST");
        ServiceComponent component = find("/api/user/save");
        context.setInterceptors(new ArrayList<RPCInvokeInterceptor>(Arrays.asList(new Recorder("all", true))));
        assertEquals("saved", component.execute(context, errors));
        // Before-calls run the request's, the class's, then the method's interceptors; after-calls
        // keep that same order rather than reversing it, and both surround the single invoke.
        assertEquals(Arrays.asList("all.before", "class.before", "method.before", "invoke", "all.after",
                "class.after", "method.after"), calls);

        calls.clear();
        context.setInterceptors(new ArrayList<RPCInvokeInterceptor>(Arrays.asList(new Recorder("all", false))));
        // A false from the first before-call returns null at once: no other interceptor, no invoke
        // and no after-call runs.
        assertNull(component.execute(context, errors));
        assertEquals(Arrays.asList("all.before"), calls);
    }

    private ServiceComponent find(String url) {
        // A new context for each lookup keeps the previous URL pattern and path variables from
        // leaking into the next check.
        context = new DefaultRPCRequestContext(request, new MockHttpServletResponse());
        context.setUrl(url);
        context.setRequestAcceptType("application/json");
        return mapping.findServiceComponent(context);
    }

    private void expectRefused(ServiceComponent component, String allowed) {
        try {
            // fail() throws an AssertionError, which the RPCException catch does not swallow, so a
            // call that is not refused fails the test.
            component.execute(context, errors);
            fail();
        } catch (RPCException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(allowed));
        }
    }

    /**
     * The class-level ClassInterceptor applies to every method here, and save adds
     * MethodInterceptor after it.
     */
    @WebResource("user")
    @Interceptor(ClassInterceptor.class)
    public static class UserResource {
        @ResourceMapping("/get_info/{id}")
        public String getInfo(@PathParam(name = "id") int id, @RequestParam(name = "age", defaultValue = "18") int age) {
            return id + ":" + age;
        }

        @ResourceMapping("sum")
        public List<Long> sum(@JsonParam("ids") List<Long> ids) {
            return ids;
        }

        @ResourceMapping(value = "save", method = HttpMethod.POST, produces = "application/json")
        @Interceptor(MethodInterceptor.class)
        public String save() {
            calls.add("invoke");
            return "saved";
        }
    }

    /**
     * Records its name plus ".before" or ".after" into calls; proceed is what beforeInvoke
     * returns, deciding whether the call continues.
     */
    public static class Recorder implements RPCInvokeInterceptor {
        private final String  name;
        private final boolean proceed;

        Recorder(String name, boolean proceed) {
            this.name = name;
            this.proceed = proceed;
        }

        public boolean beforeInvoke(Object instance, Object[] args, RPCRequestContext context, ErrorContext errors) {
            calls.add(name + ".before");
            return proceed;
        }

        public void afterInvoke(Object instance, Object result, RPCRequestContext context, ErrorContext errors) {
            calls.add(name + ".after");
        }
    }

    public static class ClassInterceptor extends Recorder {
        public ClassInterceptor() {
            super("class", true);
        }
    }

    public static class MethodInterceptor extends Recorder {
        public MethodInterceptor() {
            super("method", true);
        }
    }
}
