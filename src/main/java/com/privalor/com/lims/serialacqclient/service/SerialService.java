/*
 * Contract for listing configured serial devices, opening one with a listener that writes its
 * reply into a shared response and releases a latch, and closing a port either by device entry or
 * by port.
 */
package com.privalor.com.lims.serialacqclient.service;

import com.fazecast.jSerialComm.SerialPort;
import com.privalor.com.lims.serialacqclient.bean.SerialReadResponse;
import com.privalor.com.lims.serialacqclient.config.SerialEpt;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public interface SerialService {

   List<SerialEpt> findAll();


   SerialEpt findOne(SerialEpt serialEpt);


   /**
    * 打开串口
    *
    * @param serialEpt          设备com口信息
    * @param serialReadResponse 打开返回数据
    * @param latch              阻塞线程
    */
   SerialEpt open(SerialEpt serialEpt, SerialReadResponse serialReadResponse, CountDownLatch latch);

   boolean close(SerialEpt serialEpt);

   boolean close(SerialPort serialPort);
}
