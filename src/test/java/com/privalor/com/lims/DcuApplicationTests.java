/*
 * Starts the full Spring context and checks that the bound settings objects hold the shipped
 * values: the upload cron, the first collect path's device code, and two serial instruments, with
 * the second one's charset and hex flag.
 */
package com.privalor.com.lims;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.privalor.com.lims.fileacqclient.config.FileAcqConfig;
import com.privalor.com.lims.serialacqclient.config.SerialAcqConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The program starts with the settings it ships.
 */
@SpringBootTest
class DcuApplicationTests {

    @Autowired
    private FileAcqConfig fileAcqConfig;

    @Autowired
    private SerialAcqConfig serialAcqConfig;

    /**
     * Static, so it runs once before any test method; the path is relative, so the folder lands
     * under the directory the tests run from.
     */
    @BeforeAll
    static void makeCollectFolder() {
        // The collect task refuses to start without its folder, as the README's start command says.
        new File("data/collect").mkdirs();
    }

    @Test
    void startsWithShippedSettings() {
        assertEquals("*/5 * * * * ?", fileAcqConfig.getUploadcron());
        assertEquals("EQ001", fileAcqConfig.getPaths().get(0).getEquiptcode());
        assertEquals(2, serialAcqConfig.getSerialepts().size());
        // Compared with the UTF_8 Charset object itself, so the setting is bound as a Charset and
        // not left as its name.
        assertEquals(StandardCharsets.UTF_8, serialAcqConfig.getSerialepts().get(1).getCharset());
        // The hex flag is the string "1", not a boolean.
        assertEquals("1", serialAcqConfig.getSerialepts().get(1).getHexFlag());
    }
}
