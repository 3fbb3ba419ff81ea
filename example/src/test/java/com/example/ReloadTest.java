/*
 * Starts the example web app on a fresh temporary copy of src/main/webapp for each test. Each test
 * then edits files in that copy or recompiles a module class, and polls over HTTP or through the
 * module loader until the running app reflects the change. copyWebapp runs before each test and
 * stop after it. Each test calls start itself, so it can set productionMode first. Edits push file
 * timestamps one second ahead, and every wait is a bounded loop or a fixed sleep of a few seconds.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.util.FileSystemUtils;

import com.alibaba.citrus.service.moduleloader.ModuleLoaderService;
import com.alibaba.citrus.service.reload.impl.ReloadMonitorServiceImpl;

/**
 * The reload service in the example web application, run over a copy of its folder.
 */
public class ReloadTest {
    /**
     * One client serves all requests in a test; app is set by start and read by get and stop.
     */
    private final HttpClient client = HttpClient.newHttpClient();
    /**
     * This is a temporary copy made before each test, so edits never touch the source webapp
     * folder.
     */
    private Path             webapp;
    private WebApp           app;

    @Before
    public void copyWebapp() throws Exception {
        webapp = Files.createTempDirectory("webapp");
        FileSystemUtils.copyRecursively(Paths.get("src/main/webapp"), webapp);
    }

    @After
    public void stop() throws Exception {
        // Clearing productionMode keeps the value set by nothingIsWatchedInProductionMode from
        // reaching later tests.
        app.stop();
        System.clearProperty("productionMode");
    }

    @Test
    public void editedConfigurationReconfiguresSingletons() throws Exception {
        start();
        // Before the content-type edit, a .js call answers with an empty body.
        assertEquals("", get("/api/user/get_info/1.js"));
        // an imported file
        edit("WEB-INF/common/content-types.xml", "<entry key=\"rpc\"", "<entry key=\"js\" value=\"application/json\"/><entry key=\"rpc\"");
        // the excluded mapping rules keep their layout
        edit("WEB-INF/webx-app.xml", "layout/default.vm", "layout/none.vm");
        // Polls until the body is no longer empty, at most 50 times at 200 ms intervals.
        String reloaded = awaitChange("/api/user/get_info/1.js", "");
        assertEquals("{\"data\":{\"age\":1,\"name\":\"guest\"},\"errors\":[],\"success\":true}", reloaded);
        assertTrue(get("/api/user/get_info/1.xhtml").contains("<div id=\"layout\">"));

        // an edit that does not parse is reported and the app keeps serving
        Files.write(webapp.resolve("WEB-INF/webx-app.xml"), "<beans".getBytes(StandardCharsets.UTF_8));
        // The 2.5 seconds give the poller time to meet the unparsable file. The app must still
        // answer with the body from the last good configuration.
        Thread.sleep(2500);
        assertEquals(reloaded, get("/api/user/get_info/1.js"));
    }

    @Test
    public void laterRefreshStartsNoSecondPoller() throws Exception {
        start();
        // Counts live reload-service-thread threads before a second ContextRefreshedEvent for the
        // app component's context is published on the root context. The count must not change.
        long pollers = pollers();
        app.getFilter().getRootContext().publishEvent(new ContextRefreshedEvent(app.getFilter().getComponents()
                .getComponent("app").getApplicationContext()));
        assertEquals(pollers, pollers());
    }

    @Test
    public void recompiledModuleClassIsHandedOut() throws Exception {
        start();
        ModuleLoaderService loader = app.getFilter().getComponents().getComponent("app").getApplicationContext()
                .getBean(ModuleLoaderService.class);
        // This module object was handed out before the class file changed; its class is the
        // baseline the loop compares against.
        Object before = loader.getModule("rpc", "CalculatorService").getModuleObject();
        Path classFile = Paths.get("target/classes/com/example/module/rpc/CalculatorService.class");
        // The original bytes are kept so the finally block restores the compiled class for other
        // tests and later runs.
        byte[] original = Files.readAllBytes(classFile);
        Thread.sleep(2500); // the first check records the class folder
        try {
            // Writes a new CalculatorService.class into target/classes that has only greet, with
            // no annotations, returning "Hi, " instead of "Hello, ".
            compile("package com.example.module.rpc; public class CalculatorService {"
                    + " public String greet(String name) { return \"Hi, \" + name; } }");
            Object after = before;
            // Asks the loader again every 200 ms, up to 50 times (about 10 seconds), until it
            // hands out an object of a different class.
            for (int i = 0; i < 50 && after.getClass() == before.getClass(); i++) {
                Thread.sleep(200);
                after = loader.getModule("rpc", "CalculatorService").getModuleObject();
            }
            assertNotSame(before.getClass(), after.getClass());
            // The method is invoked reflectively because a different Class with the same name
            // comes from another class loader, so the object cannot be cast to the
            // CalculatorService type compiled into this test.
            assertEquals("Hi, x", after.getClass().getMethod("greet", String.class).invoke(after, "x"));
        } finally {
            Files.write(classFile, original);
        }
    }

    @Test
    public void nothingIsWatchedInProductionMode() throws Exception {
        // Set before start so the app sees it while starting; stop clears it afterwards.
        System.setProperty("productionMode", "true");
        start();
        ReloadMonitorServiceImpl reload = app.getFilter().getRootContext().getBean(ReloadMonitorServiceImpl.class);
        // In production mode, no reload configuration is registered at all.
        assertTrue(reload.getReloadConfigurations().isEmpty());
        edit("WEB-INF/common/content-types.xml", "<entry key=\"rpc\"", "<entry key=\"js\" value=\"application/json\"/><entry key=\"rpc\"");
        // This is the same edit and wait as the development-mode test, yet .js must still give an
        // empty body.
        Thread.sleep(2500);
        assertEquals("", get("/api/user/get_info/1.js"));
    }

    private static long pollers() {
        // Matches threads by name only, so any live thread in the JVM with that name is counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("reload-service-thread"))
                .count();
    }

    private void start() throws Exception {
        // Port 0 asks for any free port; get reads the bound port back through app.getPort.
        app = new WebApp(0, webapp.toString()).start();
    }

    private void edit(String file, String from, String to) throws Exception {
        Path path = webapp.resolve(file);
        String text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        // Fails the test early when the text is absent, rather than writing back an unchanged
        // file.
        assertTrue(text.contains(from));
        Files.write(path, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
        // Moves the modification time one second ahead, so the edited file's time differs from the
        // one last recorded even where file-system timestamps are coarse.
        path.toFile().setLastModified(System.currentTimeMillis() + 1000);
    }

    private String awaitChange(String path, String old) throws Exception {
        String body = old;
        // Returns the last body, which still equals old if nothing changed within 50 polls;
        // callers assert on it.
        for (int i = 0; i < 50 && body.equals(old); i++) {
            Thread.sleep(200);
            body = get(path);
        }
        return body;
    }

    private String get(String path) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + app.getPort() + path)).build(),
                BodyHandlers.ofString()).body();
    }

    private static void compile(final String source) {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        // An in-memory source under a string: URI, so no .java file is written to disk.
        JavaFileObject file = new SimpleJavaFileObject(URI.create("string:///CalculatorService.java"),
                JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return source;
            }
        };
        // With a null writer, compiler messages go to System.err; -d writes the class over the
        // built one in target/classes, where the running app loads it from.
        assertTrue(compiler.getTask(null, null, null, Arrays.asList("-d", "target/classes"), null,
                Collections.singletonList(file)).call());
    }
}
