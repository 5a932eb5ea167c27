/*
 * Contract behind the admin endpoints: lists ignore rows by status, adds, renames and deletes
 * them, and logs an admin in; changes report success or a message in BaseResponse.
 */
package com.tormeria.gateway.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.gateway.dao.IgnoreVo;
import com.tormeria.gateway.dao.LoginResVo;

import java.util.List;

/**
 * @Description 跳过token认证的URL和IP管理
 */
public interface IgnoreService {

    void getAll(Integer status);

    List<IgnoreVo> getListByStatus(Integer status);

    BaseResponse delete(Long id);

    BaseResponse update(Long id, String name);

    BaseResponse add(String name, Integer status);

    BaseResponse<LoginResVo> login(String userName, String password);
}
