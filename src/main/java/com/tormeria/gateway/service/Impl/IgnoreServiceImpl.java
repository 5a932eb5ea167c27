/*
 * Ignore entries (URLs that skip auth and whitelisted IPs) are stored through IgnoreMapper, scoped
 * by the appCode from AuthorityConfig. Each change is mirrored into AuthorityConfig's in-memory
 * lists, so the change applies without a restart. getAll loads one type at startup. add, update
 * and delete write the database first and then adjust the lists. login compares fixed credentials
 * and stores a random token in Redis.
 */
package com.tormeria.gateway.service.Impl;

import com.alibaba.fastjson.JSON;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.gateway.common.Constants;
import com.tormeria.gateway.config.AuthorityConfig;
import com.tormeria.gateway.dao.IgnoreMapper;
import com.tormeria.gateway.dao.IgnoreVo;
import com.tormeria.gateway.dao.LoginResVo;
import com.tormeria.gateway.service.IgnoreService;
import com.tormeria.gateway.utils.RedisUtil;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description 业务实现
 */
@Service
public class IgnoreServiceImpl implements IgnoreService {

    private static final Logger log = LoggerFactory.getLogger(IgnoreServiceImpl.class);

    @Autowired
    private IgnoreMapper ignoreMapper;

    @Autowired
    private AuthorityConfig authorityConfig;

    @Override
    public void getAll(Integer status) {
        String appCode = authorityConfig.getAppCode();
        // Rows are filtered by both status and appCode; the result goes straight to putUrl or
        // putIp, which ignore null or empty lists.
        List<String> all = ignoreMapper.getAll(status, appCode);
        if (status.equals(Constants.TYPE_ONE)) {
            authorityConfig.putUrl(all);
        }
        if (status.equals(Constants.TYPE_TWO)) {
            authorityConfig.putIp(all);
        }
    }

    @Override
    public List<IgnoreVo> getListByStatus(Integer status) {
        String appCode = authorityConfig.getAppCode();
        log.info("appCode==>{}", appCode);
        return ignoreMapper.getListByStatus(status, appCode);
    }

    @Override
    public BaseResponse delete(Long id) {
        // The row is read before deletion so its name and status are still known when the
        // in-memory copy is removed.
        IgnoreVo ignoreVo = ignoreMapper.getById(id);
        log.info("ignoreVo==>{}", JSON.toJSONString(ignoreVo));
        ignoreMapper.delete(id);
        authorityConfig.del(ignoreVo.getName(), ignoreVo.getStatus());
        return BaseResponse.success();
    }

    @Override
    public BaseResponse update(Long id, String name) {
        IgnoreVo ignoreVo = ignoreMapper.getById(id);
        log.info("ignoreVo==>{}", JSON.toJSONString(ignoreVo));
        ignoreMapper.update(id, name);
        // The old name is removed and the new one added under the unchanged status; for example,
        // renaming "/a" of status 1 to "/b" takes "/a" out of ignoreUrlList and adds "/b". Status
        // itself is never changed here.
        authorityConfig.del(ignoreVo.getName(), ignoreVo.getStatus());
        authorityConfig.set(name, ignoreVo.getStatus());
        return BaseResponse.success();
    }

    @Override
    public BaseResponse add(String name, Integer status) {
        String appCode = authorityConfig.getAppCode();
        // Duplicates are checked by name within the appCode regardless of status, so one string
        // cannot be both a URL and an IP entry for the same app.
        IgnoreVo byName = ignoreMapper.getByName(name, appCode);
        if (byName == null) {
            IgnoreVo ignoreVo = new IgnoreVo();
            ignoreVo.setName(name);
            ignoreVo.setStatus(status);
            ignoreVo.setAppCode(appCode);
            ignoreMapper.insert(ignoreVo);
            // The in-memory list changes only after the insert call returns.
            authorityConfig.set(name, ignoreVo.getStatus());
            return BaseResponse.success();
        }
        return BaseResponse.error("已有数据,请勿重复添加!");
    }


    @Override
    public BaseResponse<LoginResVo> login(String userName, String password) {
        // Objects.equals lets a null user name or password fail the check instead of throwing.
        if (Objects.equals("gateway_admin", userName) && Objects.equals("<PASSWORD>",
                password)) {
            String token = UUID.randomUUID().toString();
            LoginResVo loginResVo = new LoginResVo();
            loginResVo.setToken(token);
            loginResVo.setUserName("gateway_admin");
            // Every successful login writes its token to the same key "byh", passing 4L as the
            // third argument.
            RedisUtil.set("byh", token, 4L);
            return BaseResponse.success(loginResVo);
        }
        return BaseResponse.error("用户名或者密码错误");
    }
}
