/*
 * Drives the /serial-ports endpoints through MockMvc with file acquisition switched off. Some
 * tests start a Python stub that provides the pseudo-terminals ttyLIMS0 and ttyLIMS1 for the two
 * shipped instruments, then check the listing, a port check, text and hex sends whose replies
 * match what was sent, and a fresh send after close and clear. The other tests run without the
 * stub and check the messages for an unknown device code and for an absent port. The stub is
 * destroyed after every test that started it.
 */
package com.privalor.com.lims.serialacqclient;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.nullValue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * The /serial-ports endpoints with the shipped instruments, answered by stubs/serial_instrument.py
 * where the test starts it. The file part is switched off here.
 */
@SpringBootTest(properties = "lims.acqfile.enable=false")
@AutoConfigureMockMvc
class SerialWebControllerTests {

   @Autowired
   private MockMvc mockMvc;

   /**
    * Stays null in tests that never start the stub, which the after-each check relies on.
    */
   private Process instrument;

   private void startInstrument() throws Exception {
      instrument = new ProcessBuilder("python3", "stubs/serial_instrument.py").inheritIO().start();
      // Polls at most 100 times at 50 ms, about 5 seconds, for both device nodes; if they never
      // appear it carries on and the test's own checks fail.
      for (int i = 0; i < 100 && !(new File("/dev/ttyLIMS0").exists() && new File("/dev/ttyLIMS1").exists()); i++) {
         Thread.sleep(50);
      }
   }

   @AfterEach
   void stopInstrument() throws InterruptedException {
      if (instrument != null) {
         instrument.destroy();
         // Waits up to 5 seconds for the stub to exit, so it does not overlap the next test.
         instrument.waitFor(5, TimeUnit.SECONDS);
      }
   }

   private ResultActions send(String equiptCode, String message) throws Exception {
      // A send answers HTTP 200 even when refused; the outcome is in the JSON body, as
      // unknownCodeIsRefused shows.
      return mockMvc.perform(post("/serial-ports/" + equiptCode + "/send").contentType(MediaType.TEXT_PLAIN).content(message))
              .andExpect(status().isOk());
   }

   @Test
   void listsInstrumentsWithPortState() throws Exception {
      startInstrument();
      mockMvc.perform(get("/serial-ports")).andExpect(status().isOk())
              .andExpect(jsonPath("$[0].equiptCode").value("EQ001"))
              .andExpect(jsonPath("$[0].portDescription").value("Pseudo-Terminal Device"))
              .andExpect(jsonPath("$[1].comPort").value("ttyLIMS1"))
              .andExpect(jsonPath("$[1].open").value(false));
   }

   @Test
   void checksPresentPort() throws Exception {
      startInstrument();
      mockMvc.perform(get("/serial-ports/EQ001")).andExpect(status().isOk())
              .andExpect(jsonPath("$.msg").value("设备=EQ001,com口=ttyLIMS0存在,打开状态=false"))
              .andExpect(jsonPath("$.success").value(true));
   }

   @Test
   void sendsTextAndHexAndAnswersTheReply() throws Exception {
      startInstrument();
      send("EQ001", "hello").andExpect(jsonPath("$.msg").value("hello")).andExpect(jsonPath("$.success").value(true));
      // EQ002 is the hex instrument: "4E2B0D0A" goes out as the four bytes 4E 2B 0D 0A, and the
      // reply comes back as the same uppercase hex text.
      send("EQ002", "4E2B0D0A").andExpect(jsonPath("$.msg").value("4E2B0D0A")).andExpect(jsonPath("$.success").value(true));
   }

   @Test
   void closeAndClearThenSendOpensAgain() throws Exception {
      startInstrument();
      mockMvc.perform(post("/serial-ports/EQ001/close")).andExpect(status().isOk())
              .andExpect(jsonPath("$.equiptCode").value("EQ001"));
      mockMvc.perform(delete("/serial-ports/clear")).andExpect(status().isOk());
      // Sending after close and clear still gets the reply, so a send opens the port again on
      // demand.
      send("EQ001", "again").andExpect(jsonPath("$.msg").value("again"));
   }

   @Test
   void unknownCodeIsRefused() throws Exception {
      // Only the body is checked here; no HTTP status is asserted for the port check.
      mockMvc.perform(get("/serial-ports/EQ404"))
              .andExpect(jsonPath("$.msg").value("助手未配置设备=EQ404串口信息")).andExpect(jsonPath("$.success").value(false));
      send("EQ404", "hello")
              .andExpect(jsonPath("$.msg").value("助手未配置设备=EQ404串口信息")).andExpect(jsonPath("$.success").value(false));
   }

   @Test
   void absentPortIsReported() throws Exception {
      // Without the stub the ports don't exist; the listing still answers, with a null
      // description.
      mockMvc.perform(get("/serial-ports")).andExpect(jsonPath("$[0].portDescription").value(nullValue()));
      mockMvc.perform(get("/serial-ports/EQ001"))
              .andExpect(jsonPath("$.msg").value(containsString("不存在"))).andExpect(jsonPath("$.success").value(false));
      send("EQ001", "hello").andExpect(jsonPath("$.msg").value("ttyLIMS0串口不存在")).andExpect(jsonPath("$.success").value(false));
   }
}
