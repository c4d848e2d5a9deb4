/*
 * Holds the lims.acqfile settings that Spring binds from configuration: the on/off switch, the
 * client IP, the upload cron, the upload and liveness URLs, and the list of folders to scan.
 * AcqFileSchedule reads the cron and the folder list once at startup. UploadFileManager reads the
 * two URLs on each call. The bound values are printed once when binding is done.
 */
package com.privalor.com.lims.fileacqclient.config;

import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "lims.acqfile")
public class FileAcqConfig {

    /** true=开启，false
     * 关闭 */
    private Boolean enable;
    /** 本机ip，用来上传时携带该ip */
    private String clientip;
    private String uploadcron;
    /** 远程接口地址，http地址 */
    private String uploadremotebaseurl;
    /** 接口-检测该地址是否链接, http地址, 用get的请求，如果返回200, 说明可以连接 */
    private String checkliveurl;
    /**
     * One entry per folder to scan. Each entry gives the folder, its backup folder and its
     * equipment code.
     */
    private List<AcqPath> paths;

    /**
     * Runs after the properties are bound and prints the whole config, nested paths included, to
     * standard output rather than to the logger.
     */
    @PostConstruct
    private void print(){
        System.out.println(this);
    }

    /**
     * Files found anywhere under path are tagged with equiptcode. They are then moved flat into
     * bakpath, without their subfolders.
     */
    public static class AcqPath {
        /** 采集路径, 例如: D:/upload */
        private String path;
        /** 备份路径, 例如: C:/bak/upload */
        private String bakpath;
        /** 设备编码 */
        private String equiptcode;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getBakpath() {
            return bakpath;
        }

        public void setBakpath(String bakpath) {
            this.bakpath = bakpath;
        }

        public String getEquiptcode() {
            return equiptcode;
        }

        public void setEquiptcode(String equiptcode) {
            this.equiptcode = equiptcode;
        }

        @Override
        public String toString() {
            return "AcqPath{" +
                    "path='" + path + '\'' +
                    ", bakpath='" + bakpath + '\'' +
                    ", equiptcode='" + equiptcode + '\'' +
                    '}';
        }
    }

    /**
     * Boxed Boolean, so it is null when the property is not set.
     */
    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public String getClientip() {
        return clientip;
    }

    public void setClientip(String clientip) {
        this.clientip = clientip;
    }

    public String getUploadcron() {
        return uploadcron;
    }

    public void setUploadcron(String uploadcron) {
        this.uploadcron = uploadcron;
    }

    public String getUploadremotebaseurl() {
        return uploadremotebaseurl;
    }

    public void setUploadremotebaseurl(String uploadremotebaseurl) {
        this.uploadremotebaseurl = uploadremotebaseurl;
    }

    public String getCheckliveurl() {
        return checkliveurl;
    }

    public void setCheckliveurl(String checkliveurl) {
        this.checkliveurl = checkliveurl;
    }

    public List<AcqPath> getPaths() {
        return paths;
    }

    public void setPaths(List<AcqPath> paths) {
        this.paths = paths;
    }

    @Override
    public String toString() {
        return "FileAcqConfig{" +
                "enable=" + enable +
                ", clientip='" + clientip + '\'' +
                ", uploadcron='" + uploadcron + '\'' +
                ", uploadremotebaseurl='" + uploadremotebaseurl + '\'' +
                ", checkliveurl='" + checkliveurl + '\'' +
                ", paths=" + paths +
                '}';
    }
}
