/*
 * Tests change detection and reloading of a ComponentConfiguration built over XML files in a
 * temporary folder. The first test checks that changes to the main file, to an imported file and a
 * deleted import are all reported until the helper processes them. The second builds a
 * WebxApplicationContext from a file, rewrites the file and reloads. It checks that the existing
 * singleton is updated in place, while prototype and lazy beans come out with the new value.
 */
package com.alibaba.citrus.service.reload.config.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.core.io.FileSystemResource;

import com.alibaba.citrus.webx.context.WebxApplicationContext;

public class ConfigurationHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void changesOfTheFileAndItsImportsAreDetected() throws Exception {
        File imported = write("imported.xml", "<beans xmlns=\"http://www.springframework.org/schema/beans\"/>");
        File main = write("main.xml", "<beans xmlns=\"http://www.springframework.org/schema/beans\">"
                + "<import resource=\"imported.xml\"/><import resource=\"missing.xml\"/></beans>");
        ComponentConfiguration conf = new ComponentConfiguration(new FileSystemResource(main), null);
        // Only imported.xml is tracked: missing.xml does not exist, so the count is 1 even though
        // there are two import elements.
        assertEquals(1, conf.importFiles.size());
        assertFalse(conf.hasChange());

        // Timestamps are moved 2 seconds forward instead of the files being rewritten. process()
        // then records the new state, so hasChange turns false again.
        imported.setLastModified(imported.lastModified() + 2000);
        assertTrue(conf.hasChange());
        conf.configurationHelper.process();
        assertFalse(conf.hasChange());

        main.setLastModified(main.lastModified() + 2000);
        assertTrue(conf.hasChange());
        conf.configurationHelper.process();

        // Deleting an import counts as a change, and the import list is then recomputed without
        // it.
        assertTrue(imported.delete());
        assertTrue(conf.hasChange());
        assertEquals(0, conf.importFiles.size());
    }

    @Test
    public void reloadReconfiguresSingletonsAndLeavesBeansWithoutInstanceToTheNewDefinition() throws Exception {
        File main = write("main.xml", beans("1"));
        WebxApplicationContext context = new WebxApplicationContext();
        context.setConfigLocation(main.toURI().toString());
        context.refresh();
        // The singleton is fetched before the reload, so the later assertion shows the same object
        // was updated rather than replaced.
        Holder singleton = context.getBean("singleton", Holder.class);
        ComponentConfiguration conf = new ComponentConfiguration(new FileSystemResource(main), context);

        Files.write(main.toPath(), beans("2").getBytes(StandardCharsets.UTF_8));
        conf.reload();
        assertEquals("2", singleton.getValue());
        // The prototype and lazy beans are fetched only after the reload, so they are created from
        // the new definition.
        assertEquals("2", context.getBean("prototype", Holder.class).getValue());
        assertEquals("2", context.getBean("lazy", Holder.class).getValue());
    }

    private static String beans(String value) {
        // %s receives each bean's id plus its scope or lazy-init attribute. All three beans get
        // the same property value.
        String bean = "<bean class=\"" + Holder.class.getName() + "\" %s><property name=\"value\" value=\"" + value
                + "\"/></bean>";
        return "<beans xmlns=\"http://www.springframework.org/schema/beans\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xsi:schemaLocation=\"http://www.springframework.org/schema/beans"
                + " http://www.springframework.org/schema/beans/spring-beans.xsd\">"
                + String.format(bean, "id=\"singleton\"") + String.format(bean, "id=\"prototype\" scope=\"prototype\"")
                + String.format(bean, "id=\"lazy\" lazy-init=\"true\"") + "</beans>";
    }

    private File write(String name, String text) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // Backdating by 10 seconds ensures the +2000 ms bumps in the first test still produce a
        // newer timestamp than the one recorded.
        file.setLastModified(System.currentTimeMillis() - 10000);
        return file;
    }

    public static class Holder {
        private String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
