/*
 * Schedules the acquisition job. At startup it registers one cron-driven task. On each run, the
 * task walks every configured folder and builds an UploadBean for each file found. If the server
 * passes the liveness check, it then uploads the files and moves them to backup. triggerTask only
 * gathers beans and leaves the files untouched; uploading and moving go through UploadFileManager.
 * A file that is not moved stays in place, so the next run picks it up again with a new id and a
 * new backup name.
 */
package com.privalor.com.lims.fileacqclient.schedule;

import com.privalor.com.lims.fileacqclient.bean.UploadBean;
import com.privalor.com.lims.fileacqclient.config.FileAcqConfig;
import com.privalor.com.lims.fileacqclient.manager.UploadFileManager;
import com.privalor.com.lims.util.GikamIdHelper;
import com.privalor.com.lims.util.Util;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.stereotype.Component;

@Component
@EnableScheduling
public class AcqFileSchedule implements SchedulingConfigurer {
    private final static Logger logger = LogManager.getLogger(AcqFileSchedule.class);

    @Autowired
    private FileAcqConfig acqConfig;
    @Autowired
    private UploadFileManager uploadFileManager;


    @Override
    public void configureTasks(ScheduledTaskRegistrar taskRegistrar) {
        // If Util.validate rejects the config, no task is registered and nothing is ever
        // scheduled.
        boolean validate = Util.validate(acqConfig);
        if (!validate) {
            return;
        }
        // The cron and the path list are read once here and captured by both lambdas, so later
        // changes to the config object do not reach the task.
        String uploadCron = acqConfig.getUploadcron();
        List<FileAcqConfig.AcqPath> acqConfigPaths = acqConfig.getPaths();
        logger.info("uploadCron={},acqConfigPaths={},acqHistoryFile={}", uploadCron, acqConfigPaths);

        taskRegistrar.addTriggerTask(
                //1.添加任务内容(Runnable)
                () -> {
                    long start = System.currentTimeMillis();
                    List<UploadBean> newUploadBeans = triggerTask(acqConfigPaths);
                    logger.info("总任务执行完成，得到上传文件个数={},用时={}", newUploadBeans.size(), System.currentTimeMillis() - start);
                    // When the check fails, this run's beans are dropped and the files wait in
                    // place for the next run.
                    if (uploadFileManager.checkLive()) {
                        // 新文件，上传成功后
                        if (uploadFileManager.uploadData(newUploadBeans)) {
                            // 备份文件
                            uploadFileManager.backFile(newUploadBeans);
                        }
                    }
                },
                //2.设置执行周期(Trigger)
                triggerContext -> {
                    //cron接受cron表达式，根据cron表达式确定下一次执行时间
                    CronTrigger trigger = new CronTrigger(uploadCron);
                    // A new CronTrigger is built each time Spring asks for the next run. It
                    // computes that time from the trigger context.
                    Date nextExecDate = trigger.nextExecutionTime(triggerContext);
                    logger.info("下次任务执行时间：{}", nextExecDate);
                    return nextExecDate;
                }
        );
    }

    /**
     * Walks each folder recursively and returns one bean per non-directory entry visited, in walk
     * order. An empty path list gives an empty result.
     */
    public List<UploadBean> triggerTask(List<FileAcqConfig.AcqPath> paths) {
        List<UploadBean> uploadBeans = new ArrayList<>();
        for (FileAcqConfig.AcqPath acqPath : paths) {
            String dir = acqPath.getPath();
            Path path = new File(dir).toPath();
            long start = System.currentTimeMillis();
            logger.info("开始执行本次采集任务,目录={}", path);
            try {
                Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
                    @Override
                    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                        File newFile = file.toFile();
                        // The timestamp is the file's last-modified time in the system time zone,
                        // with milliseconds. createTime, set below, is instead the moment the bean
                        // is built.
                        String newFileTimestamp = LocalDateTime.ofInstant(Instant.ofEpochMilli(newFile.lastModified()), ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"));
                        UploadBean uploadBean = new UploadBean();
                        uploadBean.setId(GikamIdHelper.nextId());
                        uploadBean.setClientIp(acqConfig.getClientip());
                        uploadBean.setEquiptCode(acqPath.getEquiptcode());
                        uploadBean.setTimestamp(newFileTimestamp);
                        uploadBean.setFilePath(newFile.getAbsolutePath());
                        // 备份文件名=原名_uuid.txt -> _uuid前面为"_" + uuid + 后缀
                        int dotIndex = newFile.getName().lastIndexOf(".");
                        String bakName = dotIndex < 0
                                ? newFile.getName() + "_" + UUID.randomUUID()
                                : newFile.getName().substring(0, dotIndex) + "_" + UUID.randomUUID() + newFile.getName().substring(dotIndex);
                        // The backup goes straight into bakpath, so files from nested folders are
                        // flattened. Example: with bakpath /bak/upload, the result is
                        // /bak/upload/report_<uuid>.txt. The UUID keeps same-named files apart.
                        uploadBean.setBakPath(new File(acqPath.getBakpath()).toPath().resolve(bakName).toFile().getAbsolutePath());
                        uploadBean.setCreateTime(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")));
                        uploadBean.setUploadStatus(Util.UPLOADSTATUS_WAIT);

                        uploadBeans.add(uploadBean);
                        return FileVisitResult.CONTINUE;
                    }

                    @Override
                    public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                        return FileVisitResult.CONTINUE;
                    }
                });
            } catch (Exception e) {
                // An exception ends the walk of this folder only. Beans already added are kept,
                // and the loop moves on to the next folder.
                e.printStackTrace();
                logger.error("执行本次采集任务出错：{},目录={}",e,path);
            }
            logger.info("执行本次采集任务结束,path={},用时={}",path,System.currentTimeMillis() - start);
        }
        return uploadBeans;
    }

}
