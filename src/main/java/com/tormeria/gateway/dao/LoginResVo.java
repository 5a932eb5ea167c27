/*
 * Data of a successful admin login: issued token and user name.
 */
package com.tormeria.gateway.dao;

import lombok.Data;

/**
 * @Description 登录结果
 */
@Data
public class LoginResVo {

    private String token;

    private String userName;
}
