/*
 * Embeds Jetty to serve the example web application. It uses one servlet context at "/", where
 * incoming requests pass through WebxFrameworkFilter, with Jetty's DefaultServlet behind it to
 * serve files from the webapp folder. The constructor only builds the server. start() must run
 * before getPort() reports the bound port, and main blocks on the server thread until it stops.
 */
package com.example;

import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;

import com.alibaba.citrus.webx.servlet.WebxFrameworkFilter;

/**
 * Starts the example web application: Jetty with the host's filter over src/main/webapp, the
 * component "app" as the default one. Settings: port (default 8080, 0 for a free one), webapp
 * (the folder), productionMode.
 */
public class WebApp {
    private final Server              server;
    private final WebxFrameworkFilter filter = new WebxFrameworkFilter();

    public WebApp(int port, String webapp) {
        server = new Server(port);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        context.setResourceBase(webapp);
        FilterHolder holder = new FilterHolder(filter);
        holder.setInitParameter("defaultComponent", "app");
        // The filter is registered for REQUEST dispatches only, so forwards and includes do not
        // pass through it again.
        context.addFilter(holder, "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(DefaultServlet.class, "/");
        server.setHandler(context);
    }

    public WebApp start() throws Exception {
        server.start();
        return this;
    }

    public void stop() throws Exception {
        server.stop();
    }

    public int getPort() {
        // Returns the port actually bound, which differs from the requested one when 0 was given.
        // It is meaningful only after start().
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public WebxFrameworkFilter getFilter() {
        return filter;
    }

    public static void main(String[] args) throws Exception {
        WebApp app = new WebApp(Integer.getInteger("port", 8080), System.getProperty("webapp", "src/main/webapp"))
                .start();
        System.out.println("Example web application on http://localhost:" + app.getPort() + "/index.htm");
        app.server.join();
    }
}
