/*
 * Plain mutable holder with no logic of its own: each field has one getter and one setter, and
 * Jackson reads and writes the fields through these accessors, as the upload test does when it
 * parses the beans parts back into this type.
 */
package com.privalor.com.lims.fileacqclient.bean;

/**
 * One collected file, posted as JSON in the "beans" parts beside its file.
 */
public class UploadBean {
    /**
     * Boxed so it can stay null; nothing in this class assigns it, so it is null until setId is
     * called.
     */
    private Long id;
    /** 本机ip */
    private String clientIp;
    /** 设备编码 */
    private String equiptCode;
    /** 文件最后修改时间 */
    private String timestamp;
    /** 采集文件的绝对路径 */
    private String filePath;
    /** 备份文件的绝对路径 */
    private String bakPath;
    /**
     * Kept as text, like timestamp, so this class enforces no date format.
     */
    private String createTime;
    /**
     * Status text; in the upload test every posted bean carries 待上传 here.
     */
    private String uploadStatus;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public String getEquiptCode() {
        return equiptCode;
    }

    public void setEquiptCode(String equiptCode) {
        this.equiptCode = equiptCode;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getBakPath() {
        return bakPath;
    }

    public void setBakPath(String bakPath) {
        this.bakPath = bakPath;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }
}
