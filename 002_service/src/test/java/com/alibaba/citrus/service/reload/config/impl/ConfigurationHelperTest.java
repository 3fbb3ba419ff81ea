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

public class ConfigurationHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void changesOfTheFileAndItsImportsAreDetected() throws Exception {
        File imported = write("imported.xml", "<beans xmlns=\"http://www.springframework.org/schema/beans\"/>");
        File main = write("main.xml", "<beans xmlns=\"http://www.springframework.org/schema/beans\">"
                + "<import resource=\"imported.xml\"/><import resource=\"missing.xml\"/></beans>");
        ComponentConfiguration conf = new ComponentConfiguration(new FileSystemResource(main), null);
        assertEquals(1, conf.importFiles.size());
        assertFalse(conf.hasChange());

        imported.setLastModified(imported.lastModified() + 2000);
        assertTrue(conf.hasChange());
        conf.configurationHelper.process();
        assertFalse(conf.hasChange());

        main.setLastModified(main.lastModified() + 2000);
        assertTrue(conf.hasChange());
        conf.configurationHelper.process();

        assertTrue(imported.delete());
        assertTrue(conf.hasChange());
        assertEquals(0, conf.importFiles.size());
    }

    private File write(String name, String text) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        file.setLastModified(System.currentTimeMillis() - 10000);
        return file;
    }
}
