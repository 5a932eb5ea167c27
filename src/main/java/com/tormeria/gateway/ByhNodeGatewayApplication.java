package com.tormeria.gateway;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.cloud.netflix.zuul.EnableZuulProxy;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * Component scanning covers all of com.tormeria, not only the gateway package. Feign clients are
 * registered only from the usercenter client package.
 */
@SpringBootApplication
@EnableZuulProxy
@RefreshScope
@EnableFeignClients(basePackages = {"com.tormeria.usercenter.client"})
@ComponentScan(basePackages = {"com.tormeria"})
@EnableAsync
public class ByhNodeGatewayApplication {
    public static void main(String[] args) {
        SpringApplication.run(ByhNodeGatewayApplication.class, args);
    }
}
