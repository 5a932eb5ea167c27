/*
 * Admin HTTP endpoints for the URL and IP exemption list and for admin login; each handler binds
 * plain query or form parameters and passes them to IgnoreService. Only list wraps its result in a
 * success response; the other handlers return the service's response unchanged, so a failure such
 * as a duplicate name reaches the caller exactly as the service builds it.
 */
package com.tormeria.gateway.controller;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.gateway.dao.IgnoreVo;
import com.tormeria.gateway.dao.LoginResVo;
import com.tormeria.gateway.service.IgnoreService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 跳过token认证的URL和IP管理，管理员登录
 */
@RestController
@RequestMapping("/gateway/ignore")
public class IgnoreController {

    @Autowired
    private IgnoreService ignoreService;

    @GetMapping("/list")
    public BaseResponse<List<IgnoreVo>> list(Integer status) {
        return BaseResponse.success(ignoreService.getListByStatus(status));
    }

    @PostMapping("/add")
    public BaseResponse add(String name, Integer status) {
        return ignoreService.add(name, status);
    }

    @PostMapping("/update")
    public BaseResponse update(Long id, String name) {
        return ignoreService.update(id, name);
    }

    @PostMapping("/delete")
    public BaseResponse delete(Long id) {
        return ignoreService.delete(id);
    }

    @PostMapping("/login")
    public BaseResponse<LoginResVo> login(String userName, String password) {
        return ignoreService.login(userName, password);
    }
}
