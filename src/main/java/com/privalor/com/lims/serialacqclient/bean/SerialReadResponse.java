package com.privalor.com.lims.serialacqclient.bean;

/**
 * Answer of the serial endpoints: the device, its reply or an error message, and whether it worked.
 */
public class SerialReadResponse {
   private String equiptCode;

   // Set by the port's listener thread while the request thread waits for the reply.
   private volatile String msg;

   private boolean success;

   public SerialReadResponse(String equiptCode, String msg, boolean success) {
      this.equiptCode = equiptCode;
      this.msg = msg;
      this.success = success;
   }

   public String getEquiptCode() {
      return equiptCode;
   }

   public void setEquiptCode(String equiptCode) {
      this.equiptCode = equiptCode;
   }

   public String getMsg() {
      return msg;
   }

   public void setMsg(String msg) {
      this.msg = msg;
   }

   public boolean isSuccess() {
      return success;
   }

   public void setSuccess(boolean success) {
      this.success = success;
   }
}
