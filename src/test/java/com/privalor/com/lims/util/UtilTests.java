/*
 * Tests Util.validate on settings built in code, without Spring, and the hex helpers on one round
 * trip and one bad input.
 */
package com.privalor.com.lims.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.privalor.com.lims.fileacqclient.config.FileAcqConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilTests {

    /**
     * Cron and upload URL are fixed, so each case varies only enable, client IP and path.
     */
    private static FileAcqConfig config(Boolean enable, String clientip, String path) {
        FileAcqConfig.AcqPath acqPath = new FileAcqConfig.AcqPath();
        acqPath.setPath(path);
        acqPath.setEquiptcode("EQ001");
        FileAcqConfig config = new FileAcqConfig();
        config.setEnable(enable);
        config.setClientip(clientip);
        config.setUploadcron("*/5 * * * * ?");
        config.setUploadremotebaseurl("http://localhost:1/upload");
        config.setPaths(Collections.singletonList(acqPath));
        return config;
    }

    @Test
    void validateRefusesDisabledAndBrokenSettings(@TempDir Path dir) throws Exception {
        String folder = dir.toString();
        assertFalse(Util.validate(config(false, "127.0.0.1", folder)));
        // A null enable is treated like false, not as an error.
        assertFalse(Util.validate(config(null, "127.0.0.1", folder)));
        // An empty client IP throws instead of returning false.
        assertThrows(IllegalArgumentException.class, () -> Util.validate(config(true, "", folder)));
        String none = new File(folder, "none").getPath();
        // A missing folder and a plain file each throw with the path in the message.
        RuntimeException missing = assertThrows(RuntimeException.class, () -> Util.validate(config(true, "127.0.0.1", none)));
        assertEquals("目录【" + none + "】不存在", missing.getMessage());
        String file = Files.createFile(dir.resolve("a.txt")).toString();
        RuntimeException notFolder = assertThrows(RuntimeException.class, () -> Util.validate(config(true, "127.0.0.1", file)));
        assertEquals("路径【" + file + "】不是文件夹", notFolder.getMessage());
    }

    @Test
    void hexRoundTrip() {
        // Parsing skips the space and accepts lowercase; output is uppercase without separators:
        // "4E2B0d0a ff" gives bytes 4E 2B 0D 0A FF, then "4E2B0D0AFF".
        assertEquals("4E2B0D0AFF", Util.byteToHex(Util.hexStringToByteArray("4E2B0d0a ff")));
        // An odd count of hex digits is refused with an exception.
        assertThrows(RuntimeException.class, () -> Util.hexStringToByteArray("4E2"));
    }
}
