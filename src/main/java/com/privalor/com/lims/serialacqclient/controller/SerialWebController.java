/*
 * Exposes HTTP endpoints, keyed by a configured device code, to send a message to a device's
 * serial port and wait for its reply, check a port, list ports and close them. Each lookup starts
 * from the configured list and then asks the service for a fresh copy bound to the live system
 * port. A send closes any earlier listener and reopens the port with a new latch, which the
 * service's listener releases on the first data. It then writes the bytes, waits until the reply
 * stops growing and closes the port. Send and the single-port check answer with HTTP 200 even on
 * failure, carrying the error text in the body.
 */
package com.privalor.com.lims.serialacqclient.controller;

import com.fazecast.jSerialComm.SerialPort;
import com.privalor.com.lims.serialacqclient.bean.SerialReadResponse;
import com.privalor.com.lims.serialacqclient.config.SerialAcqConfig;
import com.privalor.com.lims.serialacqclient.config.SerialEpt;
import com.privalor.com.lims.serialacqclient.service.SerialService;
import com.privalor.com.lims.util.Util;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/serial-ports")
public class SerialWebController {

   private static final Logger log = LoggerFactory.getLogger(SerialWebController.class);

   /**
    * A reply is whole once no more of it arrives for this long.
    */
   private static final long REPLY_GAP_MILLS = 100;

   @Autowired
   private SerialService serialService;

   @Autowired
   private SerialAcqConfig ymlSerialConfig;


   /**
    * 发送数据
    */
   @PostMapping("{equiptCode}/send")
   public ResponseEntity<SerialReadResponse> send(@PathVariable("equiptCode") String equiptCode,
                                                  @RequestBody(required = false) String message) {
      // Starts out failed with an empty message; the service's listener fills in the reply and
      // sets success.
      SerialReadResponse serialReadResponse = new SerialReadResponse(equiptCode, "", false);
      SerialPort serialPort = null;
      try {
         //手动关闭监听
         SerialEpt existSerialEpt = findSerialEptByEquipCode(equiptCode);
         // Removes any listener left on the port and closes it before the fresh open below. A
         // lookup failure here returns at once with the exception message and success still false.
         serialService.close(existSerialEpt);
      } catch (Exception e) {
         e.printStackTrace();
         serialReadResponse.setMsg(e.getMessage());
         return new ResponseEntity<>(serialReadResponse, HttpStatus.OK);
      }
      try {
         CountDownLatch latch = new CountDownLatch(1);

         SerialEpt newSerialEpt = findSerialEptByEquipCode(equiptCode);
         SerialEpt serialEpt = serialService.open(newSerialEpt, serialReadResponse, latch);
         serialPort = serialEpt.getSerialPort();
         log.info("发送数据={} 到设备{} 串口{}", message, serialEpt.getEquiptCode(), serialEpt.getComPort());
         byte[] bytes;
         // A hex device gets the message parsed as a hex string, and any other device gets its
         // UTF-8 bytes.
         if("1".equals(serialEpt.getHexFlag())){
            bytes = Util.hexStringToByteArray(message);
         }else{
            bytes = message.getBytes(StandardCharsets.UTF_8);
         }
         serialPort.writeBytes(bytes, bytes.length);
         //阻塞数据返回
         long deadline = System.currentTimeMillis() + ymlSerialConfig.getReadtimeoutmills();
         // Returns on the first data or when the timeout runs out. A timeout is not treated as an
         // error, because by then the deadline has passed and the loop below exits at once.
         latch.await(ymlSerialConfig.getReadtimeoutmills(), TimeUnit.MILLISECONDS);
         // The reply may arrive in several chunks: wait until it stops growing.
         for (String msg = null; !serialReadResponse.getMsg().equals(msg) && System.currentTimeMillis() < deadline; ) {
            msg = serialReadResponse.getMsg();
            Thread.sleep(REPLY_GAP_MILLS);
         }
      } catch (Exception e) {
         e.printStackTrace();
         // Any failure, such as a failed open or a bad hex string, replaces the message, while
         // success keeps whatever the listener last set.
         serialReadResponse.setMsg(e.getMessage());
      } finally {
         if (serialPort != null) {
            serialService.close(serialPort);
         }
      }
      return new ResponseEntity<>(serialReadResponse, HttpStatus.OK);
   }


   /**
    * 获取所有串口
    */
   @GetMapping()
   public ResponseEntity<List<SerialEpt>> findAll() {
      return new ResponseEntity<>(serialService.findAll(), HttpStatus.OK);
   }


   @GetMapping("{equiptCode}")
   public ResponseEntity<SerialReadResponse> findOne(@PathVariable("equiptCode") String equiptCode) {
      List<SerialEpt> serialEptList = ymlSerialConfig.getSerialepts();
      //查找配置串口
      SerialEpt ept = serialEptList.stream().filter(c -> c.getEquiptCode().equals(equiptCode)).findFirst().orElse(null);
      // There are three outcomes: the device is not configured, it is configured but no system
      // port has its name, or it is matched. Only a match sets success to true, with the message
      // reporting whether the port is open.
      String msg = "失败";
      if (ept == null) {
         msg = "助手未配置设备=" + equiptCode + "串口信息";
         return new ResponseEntity<>(new SerialReadResponse(equiptCode, msg, false), HttpStatus.OK);
      }
      SerialEpt serviceOne = serialService.findOne(ept);
      if (serviceOne == null) {
         msg = "设备=" + ept.getEquiptCode() + ",com口=" + ept.getComPort() + "不存在";
         return new ResponseEntity<>(new SerialReadResponse(equiptCode, msg, false), HttpStatus.OK);
      }
      SerialPort serialPort = serviceOne.getSerialPort();
      if (serialPort != null) {
         msg = "设备=" + ept.getEquiptCode() + ",com口=" + ept.getComPort() + "存在,打开状态=" + serialPort.isOpen();
         return new ResponseEntity<>(new SerialReadResponse(equiptCode, msg, true), HttpStatus.OK);
      }
      msg = "设备=" + ept.getEquiptCode() + ",com口=" + ept.getComPort() + "不存在";
      return new ResponseEntity<>(new SerialReadResponse(equiptCode, msg, false), HttpStatus.OK);

   }


   /**
    * 关闭串口
    */
   @PostMapping("{equiptCode}/close")
   public ResponseEntity<SerialEpt> close(@PathVariable("equiptCode") String equiptCode) {
      SerialEpt serviceOne = findSerialEptByEquipCode(equiptCode);
      // Lookup failures throw here instead of being reported in the body.
      serialService.close(serviceOne);
      return new ResponseEntity<>(serviceOne, HttpStatus.OK);
   }


   /**
    * Makes the same two lookup checks as findOne, but each failure throws a RuntimeException whose
    * message the caller reports. The returned copy may still have a null SerialPort when no system
    * port matched.
    */
   @NotNull
   private SerialEpt findSerialEptByEquipCode(String equiptCode) {
      List<SerialEpt> serialEptList = ymlSerialConfig.getSerialepts();
      //查找配置串口
      SerialEpt ept = serialEptList.stream().filter(c -> c.getEquiptCode().equals(equiptCode)).findFirst().orElse(null);
      if (ept == null) {
         throw new RuntimeException("助手未配置设备=" + equiptCode + "串口信息");
      }
      SerialEpt serviceOne = serialService.findOne(ept);
      if (serviceOne == null) {
         throw new RuntimeException("设备=" + ept.getEquiptCode() + "com口=" + ept.getComPort() + "不存在");
      }
      return serviceOne;
   }


   @DeleteMapping("/clear")
   public ResponseEntity<?> clear() {
      // Closes the matched port of each configured device; close skips entries that have no system
      // port.
      List<SerialEpt> serialEpts = serialService.findAll();
      if (serialEpts != null) {
         for (SerialEpt serialEpt : serialEpts) {
            serialService.close(serialEpt);
         }
      }
      return new ResponseEntity<>(HttpStatus.OK);
   }
}
