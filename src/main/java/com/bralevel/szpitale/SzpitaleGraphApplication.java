/*
 * Boots Spring; auto-configuration and component scanning start from this package, which picks up
 * the shell command below it.
 */
package com.bralevel.szpitale;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class SzpitaleGraphApplication {
  public static void main(String[] args) {
    SpringApplication.run(SzpitaleGraphApplication.class, args);
  }
}
