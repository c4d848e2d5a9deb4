/*
 * Starts the Spring Boot application, which sets up every Spring component in these packages.
 */
package com.privalor.com.lims;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class DcuApplication {
    public static void main(String[] args) {
        SpringApplication.run(DcuApplication.class, args);
    }

}
