/*
 * Static Redis write helper; Spring's setter injection fills the shared static template once the
 * bean is created.
 */
package com.tormeria.gateway.utils;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * @Description redis工具类
 */
@Component
public class RedisUtil {

    private static StringRedisTemplate redisTemplate;

    @Autowired
    public void setRedisTemplate(StringRedisTemplate redisTemplate) {
        RedisUtil.redisTemplate = redisTemplate;
    }

    /**
     * 写入缓存，time小时后过期
     */
    public static void set(String key, String value, long time) {
        // Expiry counts in hours, so time 4 gives 14400 seconds; a call before injection meets a
        // null template.
        redisTemplate.opsForValue().set(key, value, time, TimeUnit.HOURS);
    }
}
