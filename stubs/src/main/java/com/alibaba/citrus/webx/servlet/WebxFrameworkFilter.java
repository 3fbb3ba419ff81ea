/*
 * Stand-in for the host framework's servlet filter. At start it creates the root context from
 * /WEB-INF/webx.xml and a component context from each /WEB-INF/webx-<name>.xml (init parameter
 * defaultComponent names the default one). For each request it picks the component by the first
 * path segment (else the default one), wraps the request through the root context's request
 * context factories, puts the run data on the request, runs the component's "pipeline" bean and
 * writes the buffered response out.
 */
package com.alibaba.citrus.webx.servlet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.alibaba.citrus.service.pipeline.impl.PipelineImpl;
import com.alibaba.citrus.service.requestcontext.RequestContext;
import com.alibaba.citrus.service.requestcontext.RequestContextFactory;
import com.alibaba.citrus.service.requestcontext.impl.BufferedRequestContextImpl;
import com.alibaba.citrus.turbine.impl.TurbineRunDataImpl;
import com.alibaba.citrus.turbine.util.CsrfToken;
import com.alibaba.citrus.turbine.util.TurbineUtil;
import com.alibaba.citrus.webx.context.WebxApplicationContext;
import com.alibaba.citrus.webx.context.WebxComponentContext;
import com.alibaba.citrus.webx.context.WebxComponentsContext;
import com.alibaba.citrus.webx.impl.WebxComponentsImpl;
import com.alibaba.citrus.webx.impl.WebxComponentsImpl.WebxComponentImpl;

public class WebxFrameworkFilter implements Filter {
    private static final String PREFIX = "/WEB-INF/webx-";

    private WebxComponentsContext rootContext;
    private WebxComponentsImpl    components;

    /**
     * Here the filter itself builds the root and component contexts at start. In Webx a context
     * loader listener declared in web.xml builds them.
     */
    public void init(FilterConfig config) throws ServletException {
        ServletContext servletContext = config.getServletContext();
        Set<String> names = new TreeSet<String>();
        Set<String> paths = servletContext.getResourcePaths("/WEB-INF/");
        if (paths != null) {
            for (String path : paths) {
                if (path.startsWith(PREFIX) && path.endsWith(".xml")) {
                    names.add(path.substring(PREFIX.length(), path.length() - ".xml".length()));
                }
            }
        }
        components = new WebxComponentsImpl(names.toArray(new String[names.size()]),
                config.getInitParameter("defaultComponent"));
        rootContext = new WebxComponentsContext();
        setUp(rootContext, servletContext, "/WEB-INF/webx.xml");
        rootContext.refresh();
        servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, rootContext);
        for (String name : names) {
            WebxComponentImpl component = components.getComponent(name);
            WebxComponentContext context = new WebxComponentContext();
            context.setParent(rootContext);
            setUp(context, servletContext, PREFIX + name + ".xml");
            component.setApplicationContext(context);
            context.refresh();
        }
    }

    private void setUp(WebxApplicationContext context, ServletContext servletContext, String location) {
        context.setServletContext(servletContext);
        context.setWebxComponents(components);
        context.setConfigLocation(location);
    }

    /**
     * The root context; the components' contexts are its children.
     */
    public WebxComponentsContext getRootContext() {
        return rootContext;
    }

    public WebxComponentsImpl getComponents() {
        return components;
    }

    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException,
            ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        String target = request.getRequestURI().substring(request.getContextPath().length());
        String first = target.length() > 1 ? target.substring(1).split("/")[0] : "";
        WebxComponentImpl component = components.getComponent(first);
        if (component == null) {
            component = components.getDefaultComponent();
        }
        if (component == null) {
            chain.doFilter(req, res);
            return;
        }

        BufferedRequestContextImpl buffered = new BufferedRequestContextImpl(request, (HttpServletResponse) res);
        RequestContext requestContext = buffered;
        List<RequestContextFactory<?>> factories = new ArrayList<RequestContextFactory<?>>();
        for (RequestContextFactory<?> factory : rootContext.getBeansOfType(RequestContextFactory.class).values()) {
            factories.add(factory);
        }
        for (RequestContextFactory<?> factory : factories) {
            requestContext = factory.getRequestContextWrapper(requestContext);
        }
        WebxApplicationContext.setCurrentRequestContext(requestContext);
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(requestContext.getRequest(),
                requestContext.getResponse()));
        try {
            for (RequestContext context = requestContext; context != null; context = context
                    .getWrappedRequestContext()) {
                context.prepare();
            }
            TurbineRunDataImpl rundata = new TurbineRunDataImpl(requestContext.getRequest(),
                    requestContext.getResponse(), target);
            rundata.getContext().put("csrfToken", CsrfToken.getLongLiveTokenInSession(request.getSession()));
            request.setAttribute(TurbineUtil.RUNDATA_KEY, rundata);
            component.getApplicationContext().getBean("pipeline", PipelineImpl.class).invoke();
            if (rundata.isRedirected()) {
                buffered.getResponse().resetBuffer();
                ((HttpServletResponse) res).sendRedirect(rundata.getRedirectLocation());
                return;
            }
            buffered.commit();
        } catch (IOException | ServletException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new ServletException(e);
        } finally {
            WebxApplicationContext.setCurrentRequestContext(null);
            RequestContextHolder.resetRequestAttributes();
        }
    }

    public void destroy() {
        for (String name : components.getComponentNames()) {
            components.getComponent(name).getApplicationContext().close();
        }
        rootContext.close();
    }
}
