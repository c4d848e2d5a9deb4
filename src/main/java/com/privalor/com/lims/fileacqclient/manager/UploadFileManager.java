/*
 * Does the remote side of each acquisition run. checkLive probes the liveness URL with a GET,
 * uploadData posts the gathered files and their metadata as one multipart request, and backFile
 * moves each file into its backup path. AcqFileSchedule calls these in that order. It moves files
 * only after uploadData returns true.
 */
package com.privalor.com.lims.fileacqclient.manager;

import com.privalor.com.lims.fileacqclient.bean.UploadBean;
import com.privalor.com.lims.fileacqclient.config.FileAcqConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.ObjectUtils;
import org.springframework.web.client.RestTemplate;

@Component
public class UploadFileManager {

    private final Logger logger = LogManager.getLogger(UploadFileManager.class);
    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private FileAcqConfig acqConfig;

    /**
     * Returns true only for a 200 status. Any other status, and any exception, is logged and gives
     * false. This includes error statuses that the default RestTemplate raises as exceptions.
     */
    public boolean checkLive() {
        try {
            ResponseEntity<String> responseEntity = restTemplate.getForEntity(acqConfig.getCheckliveurl(), String.class);
            if (responseEntity.getStatusCode() == HttpStatus.OK) {
                return true;
            }
            logger.error("接口={},失败", acqConfig.getCheckliveurl());
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("接口={},失败s={}", acqConfig.getCheckliveurl(), e);
        }
        return false;
    }

    /**
     * Returns false only for a null or empty list. Otherwise it returns true once the post comes
     * back, whatever the body says. An exception thrown by the post propagates to the caller.
     */
    public boolean uploadData(List<UploadBean> datas) {
        if (ObjectUtils.isEmpty(datas)) {
            return false;
        }

        String remoteUrl = acqConfig.getUploadremotebaseurl();
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);

        LinkedMultiValueMap<String, Object> paramsMap = new LinkedMultiValueMap<>();
        // Each existing file adds one "files" part and one "beans" part, so the nth file pairs
        // with the nth bean. A bean whose file is gone is left out of the request but stays in the
        // caller's list.
        for (UploadBean uploadBean : datas) {
            File file = new File(uploadBean.getFilePath());
            if (!file.exists()) {
                continue;
            }
            paramsMap.add("files", new FileSystemResource(file));
            paramsMap.add("beans", uploadBean);
        }
        HttpEntity<LinkedMultiValueMap<String, Object>> request = new HttpEntity<>(paramsMap, headers);
        String respBody = restTemplate.postForEntity(remoteUrl, request, String.class).getBody();
        logger.error("uploadData 结果={}",respBody);
        return true;
    }

    /**
     * Creates missing parent folders, then moves the file. A failed move, for example when the
     * source is gone or the target already exists, is printed and the loop goes on.
     */
    public void backFile(List<UploadBean> newUploadBeans) {
        for (UploadBean newUploadBean : newUploadBeans) {
            Path source = new File(newUploadBean.getFilePath()).toPath();
            Path target = new File(newUploadBean.getBakPath()).toPath();
            // 确保父目录存在
            if (!target.toFile().getParentFile().exists()) {
                target.toFile().getParentFile().mkdirs();
            }
            try {
                Files.move(source, target);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
