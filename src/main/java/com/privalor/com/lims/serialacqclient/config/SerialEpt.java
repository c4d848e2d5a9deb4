/*
 * Describes one device's serial port. It holds settings read from configuration and, on copies
 * built by the service's findAll, the matched system port and that port's open state at lookup
 * time. The service applies baudRate, dataBits, stopBits and parity when opening the port, and
 * both the send path and the reply listener choose between hex and charset text from hexFlag.
 */
package com.privalor.com.lims.serialacqclient.config;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fazecast.jSerialComm.SerialPort;

import java.nio.charset.Charset;

public class SerialEpt {
   /**
    * Left out of JSON output, so the list and close endpoints return only the plain settings.
    */
   @JsonIgnore
   private SerialPort serialPort;

   /**
    * Used to decode replies only when hexFlag is not "1"; outgoing text is encoded as UTF-8
    * whatever this holds.
    */
   private Charset charset;

   private Integer baudRate;

   private Integer parity;

   private  Integer dataBits;

   private Integer stopBits;

   private String comPort;

   private String portDescription;

   private String equiptCode;

   /**
    * A snapshot of the port's isOpen() taken when findAll built this copy; neither open nor close
    * updates it.
    */
   private boolean open;

   /**
    * Only the exact value "1" selects hex, and any other value, null included, means charset text.
    */
   private String hexFlag;



   public SerialPort getSerialPort() {
      return serialPort;
   }

   public void setSerialPort(SerialPort serialPort) {
      this.serialPort = serialPort;
   }

   public Charset getCharset() {
      return charset;
   }

   public void setCharset(Charset charset) {
      this.charset = charset;
   }

   public Integer getBaudRate() {
      return baudRate;
   }

   public void setBaudRate(Integer baudRate) {
      this.baudRate = baudRate;
   }

   public Integer getParity() {
      return parity;
   }

   public void setParity(Integer parity) {
      this.parity = parity;
   }

   public Integer getDataBits() {
      return dataBits;
   }

   public void setDataBits(Integer dataBits) {
      this.dataBits = dataBits;
   }

   public Integer getStopBits() {
      return stopBits;
   }

   public void setStopBits(Integer stopBits) {
      this.stopBits = stopBits;
   }

   public String getEquiptCode() {
      return equiptCode;
   }

   public void setEquiptCode(String equiptCode) {
      this.equiptCode = equiptCode;
   }

   public boolean isOpen() {
      return open;
   }

   public void setOpen(boolean open) {
      this.open = open;
   }

   public String getComPort() {
      return comPort;
   }

   public void setComPort(String comPort) {
      this.comPort = comPort;
   }

   public String getPortDescription() {
      return portDescription;
   }

   public void setPortDescription(String portDescription) {
      this.portDescription = portDescription;
   }

   public String getHexFlag() {
      return hexFlag;
   }

   public void setHexFlag(String hexFlag) {
      this.hexFlag = hexFlag;
   }
}
