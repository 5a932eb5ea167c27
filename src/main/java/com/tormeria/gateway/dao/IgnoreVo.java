/*
 * One gateway_ignore row; appCode ties it to the app whose filter uses it.
 */
package com.tormeria.gateway.dao;

import lombok.Data;

/**
 * @Description 跳过token认证的URL或IP
 */
@Data
public class IgnoreVo {

    private Long id;

    private String name;

    /**
     * 1:URL地址 2:ip地址
     */
    private Integer status;

    private String appCode;
}
