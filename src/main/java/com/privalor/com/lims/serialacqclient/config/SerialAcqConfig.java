/*
 * Binds the lims.acqserial properties into one Spring bean. The bean holds the list of configured
 * devices and a read timeout in milliseconds, which the web controller uses as the upper limit on
 * how long a send waits for a reply.
 */
package com.privalor.com.lims.serialacqclient.config;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "lims.acqserial")
public class SerialAcqConfig {
   private String clientip;

   /**
    * Must be set, because the send endpoint unboxes it both for its latch wait and for its reply
    * deadline.
    */
   private Long readtimeoutmills;

   private List<SerialEpt> serialepts;

   public String getClientip() {
      return clientip;
   }

   public void setClientip(String clientip) {
      this.clientip = clientip;
   }

   public List<SerialEpt> getSerialepts() {
      return serialepts;
   }

   public void setSerialepts(List<SerialEpt> serialepts) {
      this.serialepts = serialepts;
   }

   @Override
   public String toString() {
      return "SerialAcqConfig{" +
              "clientip='" + clientip + '\'' +
              ", readtimeoutmills=" + readtimeoutmills +
              ", serialepts=" + serialepts +
              '}';
   }

   public Long getReadtimeoutmills() {
      return readtimeoutmills;
   }

   public void setReadtimeoutmills(Long readtimeoutmills) {
      this.readtimeoutmills = readtimeoutmills;
   }
}
