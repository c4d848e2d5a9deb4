/*
 * Matches the configured devices against the serial ports that jSerialComm currently reports, and
 * opens and closes those ports. Each lookup re-enumerates the system ports and builds fresh
 * copies, so callers get the current port objects. open sets up and opens the port, then attaches
 * a listener that collects every byte received. On each chunk, that listener rewrites the caller's
 * response with the whole reply so far and releases the caller's latch. close removes the listener
 * and closes the port.
 */
package com.privalor.com.lims.serialacqclient.service.impl;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;
import com.privalor.com.lims.serialacqclient.bean.SerialReadResponse;
import com.privalor.com.lims.serialacqclient.config.SerialAcqConfig;
import com.privalor.com.lims.serialacqclient.config.SerialEpt;
import com.privalor.com.lims.serialacqclient.service.SerialService;
import com.privalor.com.lims.util.Util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.util.Assert;

@Repository
public class SerialServiceImpl implements SerialService {

   private static final Logger log = LoggerFactory.getLogger(SerialServiceImpl.class);

   @Autowired
   private SerialAcqConfig serialAcqConfig;


   /**
    * 查找
    */
   @Override
   public List<SerialEpt> findAll() {
      //查找所有串口信息
      SerialPort[] ports = SerialPort.getCommPorts();
      // Only configured entries are returned, in configuration order. A system port that is not
      // configured is logged but not listed, and a null port array gives an empty list.
      List<SerialEpt> res = new ArrayList<>();
      if (ports != null) {
         for (SerialPort port : ports) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("comPort=").append(port.getSystemPortName())
                    .append(",baudRate=").append(port.getBaudRate())
                    .append(",parity=").append(port.getParity())
                    .append(",dataBits=").append(port.getNumDataBits())
                    .append(",stopBits=").append(port.getNumStopBits())
                    .append(",isOpen=").append(port.isOpen());
            log.info("发现串口设备信息:{}\n", stringBuffer);
         }
         //读取yml配置串口文件
         List<SerialEpt> serialepts = serialAcqConfig.getSerialepts();
         for (SerialEpt serialept : serialepts) {
            // Matched by exact system port name; with no match, the copy keeps a null port and
            // open stays false.
            SerialPort serialPort = Arrays.stream(ports).filter(c -> c.getSystemPortName().equals(serialept.getComPort())).findFirst().orElse(null);
            // A new object per entry, so changing the result leaves the bound configuration
            // entries as they are.
            SerialEpt newEpt = new SerialEpt();
            if (serialPort != null) {
               newEpt.setPortDescription(serialPort.getPortDescription());
               newEpt.setSerialPort(serialPort);
               newEpt.setOpen(serialPort.isOpen());
            }
            newEpt.setComPort(serialept.getComPort());
            newEpt.setEquiptCode(serialept.getEquiptCode());
            newEpt.setCharset(serialept.getCharset());
            newEpt.setBaudRate(serialept.getBaudRate());
            newEpt.setParity(serialept.getParity());
            newEpt.setDataBits(serialept.getDataBits());
            newEpt.setStopBits(serialept.getStopBits());
            newEpt.setHexFlag(serialept.getHexFlag());
            res.add(newEpt);
         }
      }
      return res;
   }


   /**
    * Standalone routine: it reads each pair of hex digits as one byte and turns each byte into one
    * char. It then strips spaces, line breaks, the letter g and every "N+", maps "N-" to a minus
    * sign and prints the result.
    */
   public  static  void  main(String [] args ){
      String s = "4E20202020202B202035332E30343434206720200D0A";
      String content = s.replace(" ","");
      StringBuilder output = new StringBuilder();
      // The digit count is halved with integer division, so a trailing odd digit is ignored.
      byte[] bytes = new byte[content.length()/2];

      for (int i = 0; i < bytes.length; i++) {
         //2 字符 转换数值  一个字节
         int index = i * 2;
         int j =Integer.parseInt(content.substring(index, index+2),16);
         bytes[i] = (byte) j;
      }


      for (byte b : bytes) {
         output.append((char) b);
      }


      String replace = output.toString().replace(" ", "").replace("N+", "").replace("N-", "-")
              .replaceAll("(\r\n|\n)", "").replace("g", "");
      System.out.println(replace);

   }


   @Override
   public SerialEpt findOne(SerialEpt serialEpt) {
      List<SerialEpt> serialEpts = findAll();
      // Matches on comPort only, so two devices configured on the same port both resolve to the
      // first one; findAll enumerates the ports again on each call.
      return serialEpts.stream().filter(c -> c.getComPort().equals(serialEpt.getComPort())).findFirst().orElse(null);
   }

   /**
    * @param serialEpt 串口信息
    * @return 串口信息
    * 如果串口鄙视被占用 提示
    */
   @Override
   public synchronized SerialEpt open(SerialEpt serialEpt, SerialReadResponse serialReadResponse, CountDownLatch latch) {
      // Re-resolved so the port object is current. The settings applied below still come from the
      // argument, while the charset comes from the fresh copy.
      SerialEpt reSerialEpt = findOne(serialEpt);
      if (reSerialEpt == null || serialEpt.getSerialPort() == null) {
         throw new RuntimeException(serialEpt.getComPort() + "串口不存在");
      }
      SerialPort port = reSerialEpt.getSerialPort();
      Charset charset = reSerialEpt.getCharset();
      // The library takes the arguments in the order baud rate, data bits, stop bits, parity; a
      // null setting fails on unboxing.
      port.setComPortParameters(serialEpt.getBaudRate(), serialEpt.getDataBits(), serialEpt.getStopBits(), serialEpt.getParity());
      boolean success = port.openPort();
      // A failed open, for example when the port is busy, throws IllegalArgumentException from
      // Spring's Assert before any listener is attached.
      Assert.isTrue(success, serialEpt.getComPort() + "串口打开失败，可能已被占用！");
      port.addDataListener(new SerialPortDataListener() {
         // A reply may arrive in several chunks; all bytes read so far.
         private final ByteArrayOutputStream received = new ByteArrayOutputStream();

         @Override
         public int getListeningEvents() {
            return SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
         }

         @Override
         public void serialEvent(SerialPortEvent event) {
            if (event.getEventType() != SerialPort.LISTENING_EVENT_DATA_AVAILABLE) {
               return;
            }
            SerialPort currentPort = event.getSerialPort();
            // An event with no bytes waiting returns without touching the response or the latch.
            int available = currentPort.bytesAvailable();
            if (available == 0) {
               return;
            }
            byte[] readBytes = new byte[available];
            int readLength = currentPort.readBytes(readBytes, readBytes.length);
            received.writeBytes(readBytes);
            String readText = "";
            log.info("设备={},com={}, readBytes={},readLength={}", reSerialEpt.getEquiptCode(), reSerialEpt.getComPort(), readBytes, readLength);
            // The whole buffer is rendered again each time. With chunks of 3 and then 2 bytes, the
            // second event sets a 5-byte reply, not only the last 2 bytes.
            if("1".equals(serialEpt.getHexFlag())){
               readText = Util.byteToHex(received.toByteArray());
            }else{
               readText = new String(received.toByteArray(), charset);
            }
            log.info("设备={},com={}, readText={},readLength={}", reSerialEpt.getEquiptCode(), reSerialEpt.getComPort(), readText, readText.length());
            serialReadResponse.setEquiptCode(reSerialEpt.getEquiptCode());
            // msg holds the whole reply read so far. Extra countDown calls after the first have no
            // effect.
            serialReadResponse.setMsg(readText);
            serialReadResponse.setSuccess(true);
            //解除阻塞
            latch.countDown();
         }
      });
      log.info("监听设备中={},com={}", reSerialEpt.getEquiptCode(), reSerialEpt.getComPort());
      return reSerialEpt;
   }

   @Override
   public boolean close(SerialEpt serialEpt) {
      // When the entry has no matched port, nothing is closed, yet true is still returned and the
      // success line is still logged.
      if (serialEpt != null && serialEpt.getSerialPort() != null) {
         close(serialEpt.getSerialPort());
      }
      if (serialEpt != null) {
         log.info("设备={},com={}, close success", serialEpt.getEquiptCode(), serialEpt.getComPort());
      }
      return true;
   }

   @Override
   public boolean close(SerialPort port) {
      if (port != null) {
         log.info("com={}, close success", port.getSystemPortName());
         // The listener is removed before the port is closed. The result comes from closePort, and
         // a null port counts as success.
         port.removeDataListener();
         return port.closePort();
      }
      return true;
   }
}
