/*
 * Used by the authority filter in order: check a token, then pass its TokenJson data and a context
 * holding a cached request to loggingStored.
 */
package com.tormeria.gateway.service;

import com.tormeria.common.token.TokenJson;
import com.tormeria.framework.response.BaseResponse;
import com.netflix.zuul.context.RequestContext;

/**
 * @Description 检验token，保存操作日志
 */
public interface LoginCheck {

    BaseResponse check(String accessToken);

    void loggingStored(TokenJson tokenJson, RequestContext currentContext, String cloudDoctorAuthUrl);
}
