/*
 * Gateway authority settings are bound from the "authority" properties, alongside two in-memory
 * lists: URLs that skip token checks and whitelisted IPs. After injection, init asks IgnoreService
 * to load both lists from the database, and the service calls back into putUrl and putIp. Later
 * add, update and delete calls in IgnoreServiceImpl keep the lists current through set and del.
 * Status 1 selects the URL list and status 2 the IP list; any other value changes neither.
 */
package com.tormeria.gateway.config;

import com.tormeria.gateway.common.Constants;
import com.tormeria.gateway.service.IgnoreService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import lombok.Data;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * @Description 跳过token认证配置信息
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "authority")
public class AuthorityConfig {

    /**
     * IgnoreServiceImpl injects this config in turn, so the two beans reference each other, and
     * loading reads appCode from this instance.
     */
    @Autowired
    private IgnoreService ignoreService;

    /**
     * 不校验token的URL(可以自己配置，免登陆)
     */
    private List<String> ignoreUrlList = new ArrayList<>();

    /**
     * 白名单,不进行IP拦截
     */
    private List<String> whiteIpList = new ArrayList<>();

    /**
     * 过滤器是否开启
     */
    private boolean enabled = true;

    /**
     * 应用分配到的code
     */
    private String appCode;


    private String superAdminAuthUrl = "";

    private String cloudDoctorAuthUrl = "";


    /**
     * 初始化链接和IP地址
     */
    @PostConstruct
    public void init() {
        System.out.println("系统启动中。。。加载白名单");
        // URLs (type 1) load before IPs (type 2); loaded rows are appended after any entries
        // already bound from configuration.
        ignoreService.getAll(Constants.TYPE_ONE);
        ignoreService.getAll(Constants.TYPE_TWO);
    }

    /**
     * 添加url
     */
    public synchronized void putUrl(List<String> all) {
        // A null or empty result from the mapper leaves the list unchanged.
        if (all ==null || all.isEmpty()){
            return ;
        }
        // addAll appends without removing duplicates.
        ignoreUrlList.addAll(all);
    }

    /**
     * 添加ip
     */
    public synchronized void putIp(List<String> all) {
        if (all ==null || all.isEmpty()){
            return ;
        }
        whiteIpList.addAll(all);
    }

    /**
     * 单个新增
     *
     * @param name
     */
    public void set(String name, Integer status) {
        // status is compared with equals, so a null status throws NullPointerException.
        if (status.equals(Constants.TYPE_ONE)) {
            ignoreUrlList.add(name);
        }
        if (status.equals(Constants.TYPE_TWO)) {
            whiteIpList.add(name);
        }
    }

    /**
     * 单个删除
     *
     * @param name
     */
    public void del(String name, Integer status) {
        if (status.equals(Constants.TYPE_ONE)) {
            // List.remove(Object) drops only the first matching entry, so a duplicated name stays
            // in the list once more.
            ignoreUrlList.remove(name);
        }
        if (status.equals(Constants.TYPE_TWO)) {
            whiteIpList.remove(name);
        }
    }

}
