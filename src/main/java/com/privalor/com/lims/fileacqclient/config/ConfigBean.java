/*
 * Registers one plain RestTemplate bean, which UploadFileManager injects for its liveness check
 * and its upload.
 */
package com.privalor.com.lims.fileacqclient.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
public class ConfigBean {
    @Bean
    RestTemplate restTemplate() {
        return new RestTemplate();
    }
}
