/*
 * Runs the file collect, upload and backup task once by hand against an in-process HTTP receiver,
 * covering a live server and two server states that stop the upload. The dynamic property source
 * starts the receiver on a free port and points the live-check URL, the upload URL and the first
 * collect path at it and at a temp folder before the context is built. The cron is set to fire
 * only once a year, so the scheduler does not run the task on its own. Each test writes two files
 * into the collect folder and clears the backup folder, then runTask registers the task into a
 * fresh registrar and runs it.
 */
package com.privalor.com.lims.fileacqclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.privalor.com.lims.fileacqclient.bean.UploadBean;
import com.privalor.com.lims.fileacqclient.schedule.AcqFileSchedule;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.FileSystemUtils;

/**
 * The collect, upload and backup task, run as AcqFileSchedule registers it, against a receiver
 * on localhost.
 */
@SpringBootTest(properties = "lims.acqfile.uploadcron=0 0 0 1 1 ?")
class AcqFileScheduleTests {

    private static HttpServer receiver;
    private static Path root;
    /**
     * Written by the test thread and read by the receiver's handler thread, hence volatile.
     */
    private static volatile int liveStatus;
    /**
     * Raw body of each /upload request in arrival order; cleared before every test.
     */
    private static final List<String> uploads = new ArrayList<>();

    @Autowired
    private AcqFileSchedule acqFileSchedule;

    /**
     * Runs before the context is created, so these entries override the shipped path and URLs; the
     * suppliers are read later, when root and the port are already set.
     */
    @DynamicPropertySource
    static void receiver(DynamicPropertyRegistry registry) throws IOException {
        root = Files.createTempDirectory("acqfile");
        Files.createDirectories(root.resolve("collect"));
        // Port 0 lets the system choose a free port, read back below to build base.
        receiver = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        receiver.createContext("/live", exchange -> {
            // Length -1 sends no body, so the status code is all the task gets from the live
            // check.
            exchange.sendResponseHeaders(liveStatus, -1);
            exchange.close();
        });
        receiver.createContext("/upload", exchange -> {
            uploads.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        receiver.start();
        String base = "http://localhost:" + receiver.getAddress().getPort();
        registry.add("lims.acqfile.checkliveurl", () -> base + "/live");
        registry.add("lims.acqfile.uploadremotebaseurl", () -> base + "/upload");
        registry.add("lims.acqfile.paths[0].path", () -> root.resolve("collect").toString());
        registry.add("lims.acqfile.paths[0].bakpath", () -> root.resolve("bak").toString());
        registry.add("lims.acqfile.paths[0].equiptcode", () -> "EQ001");
    }

    @AfterAll
    static void stop() {
        receiver.stop(0);
        FileSystemUtils.deleteRecursively(root.toFile());
    }

    @BeforeEach
    void collectTwoFiles() throws IOException {
        uploads.clear();
        // The task moves files into bak, so leftovers from an earlier test would add to the sorted
        // list checked later.
        FileSystemUtils.deleteRecursively(root.resolve("bak"));
        Path collect = root.resolve("collect");
        Files.writeString(collect.resolve("a.txt"), "result A");
        Files.createDirectories(collect.resolve("sub"));
        // One file sits in a subfolder, so the task must walk below the top folder to send two
        // files.
        Files.writeString(collect.resolve("sub/b.csv"), "result B");
    }

    private void runTask() {
        ScheduledTaskRegistrar registrar = new ScheduledTaskRegistrar();
        acqFileSchedule.configureTasks(registrar);
        // Runs on the test thread, so every HTTP call and file move has finished when this
        // returns.
        registrar.getTriggerTaskList().get(0).getRunnable().run();
    }

    private static List<String> files(String folder) throws IOException {
        // Files.walk recurses and must be closed; names are sorted so a.txt comes before b.csv.
        try (Stream<Path> walk = Files.walk(root.resolve(folder))) {
            return walk.filter(Files::isRegularFile).map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
        }
    }

    @Test
    void uploadsFilesWithTheirBeansAndMovesThemToBakpath() throws IOException {
        liveStatus = 200;
        runTask();

        // Both files travel in one multipart request.
        assertEquals(1, uploads.size());
        // The parts of the one multipart request: every "files" part, then every "beans" part.
        List<String[]> files = new ArrayList<>();
        List<UploadBean> beans = new ArrayList<>();
        String body = uploads.get(0);
        // The body begins with its delimiter line, --boundary.
        String boundary = body.substring(0, body.indexOf("\r\n"));
        // For a body starting "--XYZ\r\n", splitting on "--XYZ" gives an empty leading piece and a
        // closing "--" piece, which match neither part name and are skipped.
        for (String part : body.split(boundary)) {
            // Limit 2 keeps any blank line inside the content in the second piece.
            String[] headAndContent = part.split("\r\n\r\n", 2);
            if (headAndContent[0].contains("name=\"files\"")) {
                // (?s) lets .* cross the header's line breaks, so the filename is found on any
                // header line.
                String filename = headAndContent[0].replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                files.add(new String[]{filename, headAndContent[1].trim()});
            } else if (headAndContent[0].contains("name=\"beans\"")) {
                beans.add(new ObjectMapper().readValue(headAndContent[1].trim(), UploadBean.class));
            }
        }
        assertEquals(2, files.size());
        assertEquals(2, beans.size());
        // The i-th file part is paired with the i-th bean, so the task must send both lists in the
        // same order.
        for (int i = 0; i < 2; i++) {
            UploadBean bean = beans.get(i);
            File sent = new File(bean.getFilePath());
            assertEquals(sent.getName(), files.get(i)[0]);
            // a.txt was written as "result A" and sub/b.csv as "result B".
            assertEquals("result " + (sent.getName().startsWith("a") ? "A" : "B"), files.get(i)[1]);
            assertEquals("EQ001", bean.getEquiptCode());
            assertEquals("127.0.0.1", bean.getClientIp());
            assertEquals("待上传", bean.getUploadStatus());
            assertTrue(new File(bean.getBakPath()).exists());
        }
        // Only regular files count, so the emptied sub folder may remain.
        assertEquals(List.of(), files("collect"));
        List<String> bak = files("bak");
        // A backup keeps the base name and extension with a 36-character hex-and-dash suffix, the
        // length of a textual UUID.
        assertTrue(bak.get(0).matches("a_[0-9a-f-]{36}\\.txt"), bak.toString());
        assertTrue(bak.get(1).matches("b_[0-9a-f-]{36}\\.csv"), bak.toString());
    }

    @Test
    void sendsNothingWhileTheServerIsNotLive() throws IOException {
        // 503 makes RestTemplate throw; 204 is a success status other than 200.
        for (int status : new int[]{503, 204}) {
            liveStatus = status;
            runTask();
            // Nothing is posted and both files stay in the collect folder.
            assertEquals(List.of(), uploads);
            assertEquals(List.of("a.txt", "b.csv"), files("collect"));
        }
    }
}
