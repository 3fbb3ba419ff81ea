/*
 * Starts one in-process copy of the example web application on a free port before all tests and
 * stops it after them. Each test sends real HTTP requests through a cookie-keeping client and
 * compares response bodies, mostly as exact JSON strings. The get, post and send helpers address
 * the shared app through uri. Tests that need another configuration set a system property, start
 * their own WebApp, and clear the property in a finally block. DubboGateway and
 * LoggingExceptionListener are fetched from the running app's Spring contexts to check what HTTP
 * alone cannot show.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.citrus.extension.rpc.integration.impl.DubboGateway;
import com.alibaba.citrus.extension.rpc.integration.support.RemoteCallInfo;

/**
 * Each job of the RPC extension through the example web application, served in-process.
 */
public class WebAppTest {
    private static WebApp    app;
    /**
     * CookieManager keeps cookies between calls, so the CSRF test's later posts carry the same
     * cookies as the /index.htm request the token was read from.
     */
    private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    @BeforeClass
    public static void start() throws Exception {
        app = new WebApp(0, "src/main/webapp").start();
    }

    @AfterClass
    public static void stop() throws Exception {
        app.stop();
    }

    @Test
    public void urlStyleCallAsJson() throws Exception {
        // The path segment 12 becomes the age and the query's name becomes the name, inside the
        // data/errors/success envelope.
        assertEquals("{\"data\":{\"age\":12,\"name\":\"Bob\"},\"errors\":[],\"success\":true}",
                get("/api/user/get_info/12.json?name=Bob"));
        // A form post binds both fields into User; the age arrives as text and is converted to
        // int.
        assertEquals("{\"data\":{\"age\":20,\"name\":\"Ann\"},\"errors\":[],\"success\":true}",
                post("/api/user/save.json", "name=Ann&age=20", "application/x-www-form-urlencoded"));
        // save is POST-only, so a GET gets an error message naming the allowed method instead of
        // data.
        assertTrue(get("/api/user/save.json?name=Ann").contains("only support in [ POST ]"));
        // json_only declares application/json, so a request for .xml is refused.
        assertTrue(get("/api/user/json_only.xml").contains("only support in [ application/json ]"));
    }

    @Test
    public void sameCallAsJsonpXmlAndView() throws Exception {
        // jsonp wraps the same envelope in a call to the given callback name and ends it with a
        // semicolon.
        assertEquals("cb({\"data\":{\"age\":1,\"name\":\"guest\"},\"errors\":[],\"success\":true});",
                get("/api/user/get_info/1.jsonp?callback=cb"));
        // A callback containing parentheses is rejected with a fixed message instead of being
        // echoed into script.
        assertEquals("XSS request injection !", get("/api/user/get_info/1.jsonp?callback=alert(1)"));
        // The xml form puts the envelope under a result element, with errors as an empty element.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><data><age>1</age><name>guest</name></data>"
                + "<errors></errors><success>true</success></result>", get("/api/user/get_info/1.xml"));
        String view = get("/api/user/get_info/1.xhtml");
        // The xhtml form renders a page: the screen for user guest inside the layout div.
        assertTrue(view, view.contains("<div id=\"layout\">") && view.contains("<h1>User guest</h1>"));
        // sum answers its xhtml call with the JSON envelope, not a page; the JSON array [1,2]
        // binds to the list and adds up to 3.
        assertEquals("{\"data\":3,\"errors\":[],\"success\":true}", get("/api/user/sum.xhtml?numbers=[1,2]"));
    }

    @Test
    public void stubStyleCallThroughRenderedStub() throws Exception {
        String page = get("/index.htm");
        // Each pattern finds a stub function by its parameter list and captures the URL it posts
        // to.
        Matcher add = Pattern.compile("add:function\\(p0,p1,callback\\)\\{\\s*var _url=\"([^\"]+)\"").matcher(page);
        Matcher greet = Pattern.compile("greet:function\\(p0,callback\\)\\{\\s*var _url=\"([^\"]+)\"").matcher(page);
        assertTrue(page, add.find() && greet.find());
        // a string argument goes as a JSON string, and a failed call reaches an error handler
        assertTrue(page, page.contains("var _service_stub_args=\"[\"+JSON.stringify(String(p0))+\"]\";")
                && page.contains("error:callback.error||function(json){alert(json);}"));
        // A form-style stub call: the arguments are a URL-encoded array of the strings '1' and
        // '2', converted to the int parameters, giving 3.
        assertEquals("{\"data\":3,\"errors\":[],\"success\":true}",
                post(add.group(1), "_service_stub_args=" + encode("['1','2']"), "application/x-www-form-urlencoded"));
        // The same stub URL also accepts the argument array as a raw JSON body.
        assertEquals("{\"data\":\"Hello, body\",\"errors\":[],\"success\":true}",
                post(greet.group(1), "[\"body\"]", "application/json"));
        // The apostrophe and double quotes in the argument survive the round trip, and the
        // response escapes the double quotes again.
        assertEquals("{\"data\":\"Hello, it's \\\"q\\\"\",\"errors\":[],\"success\":true}", post(greet.group(1),
                "_service_stub_args=" + encode("[\"it's \\\"q\\\"\"]"), "application/x-www-form-urlencoded"));
    }

    @Test
    public void binding() throws Exception {
        // The multipart body is built by hand, with one part per file, each carrying a field name,
        // a filename and content.
        String boundary = "b0undary";
        StringBuilder body = new StringBuilder();
        for (String[] part : new String[][] { { "file", "a.txt", "A" }, { "files", "b.txt", "B" },
                { "files", "c.txt", "C" }, { "more", "d.txt", "D" } }) {
            body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(part[0])
                    .append("\"; filename=\"").append(part[1]).append("\"\r\n\r\n").append(part[2]).append("\r\n");
        }
        // The closing delimiter adds a trailing -- after the boundary, as multipart requires.
        body.append("--").append(boundary).append("--\r\n");
        // Only the single file part has its content read; the array and list parameters give names
        // only, in part order.
        assertEquals("{\"data\":[\"a.txt:A\",\"b.txt\",\"c.txt\",\"d.txt\"],\"errors\":[],\"success\":true}",
                post("/api/user/upload.json", body.toString(), "multipart/form-data; boundary=" + boundary));
        // Age 12 fails the method's own check, so the response has data false, the added error,
        // and success false.
        assertEquals("{\"data\":false,\"errors\":[{\"code\":\"too_young\",\"field\":\"age\",\"msg\":\"must be 18 or older\"}],"
                + "\"success\":false}", get("/api/user/adult.json?age=12"));
        // A non-numeric age fails binding itself and is reported with code rpc_invalid_arg on
        // field age.
        assertTrue(get("/api/user/adult.json?age=old").contains("\"code\":\"rpc_invalid_arg\",\"field\":\"age\""));
        // A blank name fails @NotBlank before save runs, so the response has errors but no data,
        // and the error has no code.
        assertEquals("{\"errors\":[{\"field\":\"name\",\"msg\":\"must not be blank\"}],\"success\":false}",
                post("/api/user/save.json", "name=&age=1", "application/x-www-form-urlencoded"));
    }

    @Test
    public void interceptorsAndCsrf() throws Exception {
        // Pulls the hex token from the hidden csrf_token input on /index.htm; the (?s) flag lets
        // .* span lines.
        String token = get("/index.htm").replaceAll("(?s).*id=\"csrf_token\" value=\"([0-9a-f]+)\".*", "$1");
        HttpResponse<String> ok = send("/api/account/transfer.json", "amount=5&csrf_token=" + token);
        assertEquals("{\"data\":5,\"errors\":[],\"success\":true}", ok.body());
        // X-Trace lists the interceptor calls in order; LimitInterceptor.after does not appear for
        // this call.
        assertEquals("AuditInterceptor.before,LimitInterceptor.before,AuditInterceptor.after",
                ok.headers().firstValue("X-Trace").get());
        // 5000 is over the limit, so the call is stopped with an over_limit error and no data.
        assertEquals("{\"errors\":[{\"code\":\"over_limit\",\"field\":\"amount\",\"msg\":\"amount over 1000\"}],"
                + "\"success\":false}", send("/api/account/transfer.json", "amount=5000&csrf_token=" + token).body());
        // -1 still runs and returns data -1, but the response carries an invalid error and success
        // false.
        assertEquals("{\"data\":-1,\"errors\":[{\"code\":\"invalid\",\"field\":\"amount\",\"msg\":\"amount must be positive\"}],"
                + "\"success\":false}", send("/api/account/transfer.json", "amount=-1&csrf_token=" + token).body());
        // A wrong token and a missing token get the same refusal, reported with code 500 on field
        // rpc_500.
        String refused = "{\"errors\":[{\"code\":\"500\",\"field\":\"rpc_500\",\"msg\":\"csrf token is invalid.\"}],\"success\":false}";
        assertEquals(refused, send("/api/account/transfer.json", "amount=5&csrf_token=wrong").body());
        assertEquals(refused, send("/api/account/transfer.json", "amount=5").body());
        // outside the wrapper's expression the check does not run
        assertEquals("{\"data\":\"pong\",\"errors\":[],\"success\":true}", send("/api/open/ping.json", "").body());
    }

    @Test
    public void outputFilters() throws Exception {
        // The note has surrounding spaces and a script element, URL-encoded into the query.
        String query = "?name=n&note=" + encode(" a<script>x</script>b ");
        // Plain echo strips the script element and its content but keeps the spaces.
        assertTrue(get("/api/user/echo.json" + query).contains("\"note\":\" ab \""));
        // escape turns the angle brackets into entities, and the slash appears as \/ in the JSON.
        assertTrue(get("/api/user/echo_escaped.json" + query).contains("\"note\":\" a&lt;script&gt;x&lt;\\/script&gt;b \""));
        // none keeps the markup as sent, with the same \/ for the slash.
        assertTrue(get("/api/user/echo_raw.json" + query).contains("\"note\":\" a<script>x<\\/script>b \""));
        // The trimming filter reduces the padded name to n and drops the all-space note from the
        // output; age stays 0.
        assertEquals("{\"data\":{\"age\":0,\"name\":\"n\"},\"errors\":[],\"success\":true}",
                get("/api/user/echo_trimmed.json?name=+n+&note=+++"));
    }

    @Test
    public void alternativeJsonWriterServesJsonWhenConfigured() throws Exception {
        // Set before the second app starts, since that app reads it then; the finally block clears
        // it and stops that app even when an assertion fails.
        System.setProperty("json.writer", "NondaJSONResponseWriter");
        WebApp alternative = new WebApp(0, "src/main/webapp").start();
        try {
            String json = client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + alternative.getPort()
                    + "/api/user/echo.json?name=n&note=" + encode("a<script>x</script>/b"))).build(),
                    BodyHandlers.ofString()).body();
            // This writer drops the script element and keeps a/b with the slash unescaped.
            assertTrue(json, json.contains("\"note\":\"a/b\"") && json.contains("\"success\":true"));
        } finally {
            System.clearProperty("json.writer");
            alternative.stop();
        }
    }

    @Test
    public void apiPagesInDevelopmentModeOnly() throws Exception {
        // The API index links each mapping by its method name, with the {id} placeholder left in
        // the path.
        assertTrue(get("/all.api").contains("<a href=\"/api/user/getInfo/{id}.api\">"));
        // The braces are percent-encoded to request the page for that mapping.
        String page = get("/api/user/getInfo/%7Bid%7D.api");
        // The page must show the description and parameter text for getInfo, plus its default
        // value guest.
        assertTrue(page, page.contains("Looks a user up by id") && page.contains("the user id, shown as the age")
                && page.contains("guest"));
        // the title bar shows the request path as text
        assertTrue(page, page.contains("unescape(document.location.pathname.replace('.api',''))"
                + ".replace(/&/g,'&amp;').replace(/</g,'&lt;').replace(/>/g,'&gt;')"));
        // className selects a class directly; the AccountResource page mentions its amount
        // parameter.
        assertTrue(get("/x.api?className=com.example.module.rpc.AccountResource").contains("amount"));

        // In production mode, a freshly started app answers /all.api with an empty body.
        System.setProperty("productionMode", "true");
        WebApp production = new WebApp(0, "src/main/webapp").start();
        try {
            assertEquals("", client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + production.getPort()
                    + "/all.api")).build(), BodyHandlers.ofString()).body());
        } finally {
            System.clearProperty("productionMode");
            production.stop();
        }
    }

    @Test
    public void remoteCallThroughGateway() throws Exception {
        RemoteCallInfo info = new RemoteCallInfo();
        info.setUrl("/api/user/get_info/7.json");
        info.setParams(Collections.singletonMap("name", "remote"));
        // The gateway takes a URL and a parameter map and returns the same JSON as the HTTP call,
        // here with age 7 taken from the path.
        assertEquals("{\"data\":{\"age\":7,\"name\":\"remote\"},\"errors\":[],\"success\":true}", app.getFilter()
                .getRootContext().getBean(DubboGateway.class).invoke(info));
    }

    @Test
    public void handlerLeavesNonRpcRequestsAloneAndReportsFailures() throws Exception {
        // An unknown method, an unknown suffix and a stub code that no method has each get an
        // empty body.
        assertEquals("", get("/api/user/nothing.json"));
        assertEquals("", get("/api/user/get_info/1.txt"));
        assertEquals("", get("/api/~1.rpc")); // a stub code that no method has
        LoggingExceptionListener listener = app.getFilter().getComponents().getComponent("app")
                .getApplicationContext().getBean(LoggingExceptionListener.class);
        get("/api/user/save.json");
        // A GET on the POST-only save reaches the exception listener, which keeps the last
        // failure.
        assertNotNull(listener.getLast());
        // A normal call made afterwards succeeds without the rpc_500 error.
        assertFalse(get("/api/user/get_info/1.json").contains("rpc_500"));
    }

    private String get(String path) throws Exception {
        return client.send(HttpRequest.newBuilder(uri(path)).build(), BodyHandlers.ofString()).body();
    }

    private String post(String path, String body, String contentType) throws Exception {
        return client.send(HttpRequest.newBuilder(uri(path)).header("Content-Type", contentType)
                .POST(BodyPublishers.ofString(body)).build(), BodyHandlers.ofString()).body();
    }

    /**
     * Returns the whole response so headers such as X-Trace can be read; the body goes as a
     * urlencoded form.
     */
    private HttpResponse<String> send(String path, String form) throws Exception {
        return client.send(HttpRequest.newBuilder(uri(path)).header("Content-Type",
                "application/x-www-form-urlencoded").POST(BodyPublishers.ofString(form)).build(),
                BodyHandlers.ofString());
    }

    private static URI uri(String path) {
        // Uses the shared app's port, so it cannot address the extra apps some tests start; those
        // tests build their URIs inline.
        return URI.create("http://localhost:" + app.getPort() + path);
    }

    private static String encode(String text) {
        // Encodes in form style with UTF-8, so a space becomes + and < becomes %3C.
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
