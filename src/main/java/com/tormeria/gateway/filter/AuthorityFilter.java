/*
 * Zuul pre filter that guards routed calls while the authority config is enabled. A request whose
 * URI is an ignored URL or whose client address is white-listed passes untouched; otherwise the
 * access-token header is checked. A failed check ends the exchange with 401 and the check result
 * as JSON, and a passed one hands a cached copy of the request and the token's account to the
 * logging service.
 */
package com.tormeria.gateway.filter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.common.token.TokenJson;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.gateway.common.Constants;
import com.tormeria.gateway.config.AuthorityConfig;
import com.tormeria.gateway.config.RequestWrapper;
import com.tormeria.gateway.service.LoginCheck;
import com.netflix.zuul.ZuulFilter;
import com.netflix.zuul.context.RequestContext;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.netflix.zuul.filters.support.FilterConstants;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;

/**
 * @Description 校验token，跳过配置的URL和IP，记录操作日志
 */
@Component
public class AuthorityFilter extends ZuulFilter {

    @Autowired
    private AuthorityConfig authorityConfig;

    @Autowired
    private LoginCheck loginCheck;

    @Override
    public String filterType() {
        return FilterConstants.PRE_TYPE;
    }

    @Override
    public int filterOrder() {
        // Runs just after Spring Cloud's pre-decoration filter, which picks the route, so routing
        // data is already in the context.
        return FilterConstants.PRE_DECORATION_FILTER_ORDER + 1;
    }

    @Override
    public boolean shouldFilter() {
        return authorityConfig.isEnabled();
    }

    @Override
    public Object run() {
        RequestContext context = RequestContext.getCurrentContext();
        HttpServletRequest request = context.getRequest();
        // Exact match on the URI path without the query string: "/api/test-open?x=1" matches
        // "/api/test-open", but "/api/test-open/" does not.
        if (authorityConfig.getIgnoreUrlList().contains(request.getRequestURI())
                || authorityConfig.getWhiteIpList().contains(getIpAddress(request))) {
            return null;
        }
        BaseResponse response = loginCheck.check(request.getHeader(Constants.ACCESS_TOKEN));
        if (!response.isSuccess()) {
            // Stops Zuul from routing; the status and body set below become the whole reply.
            context.setSendZuulResponse(false);
            context.setResponseStatusCode(HttpStatus.UNAUTHORIZED.value());
            context.getResponse().setContentType(MediaType.APPLICATION_JSON_UTF8_VALUE);
            context.setResponseBody(JSON.toJSONString(response));
            return null;
        }
        // 异步记录日志时请求可能已结束，交给它缓存好的请求
        RequestWrapper requestWrapper = new RequestWrapper(request);
        RequestContext loggingContext = new RequestContext();
        loggingContext.setRequest(requestWrapper);
        // The cast needs a passed check to carry a TokenJson as its data.
        loginCheck.loggingStored((TokenJson) response.getData(), loggingContext, authorityConfig.getCloudDoctorAuthUrl());
        return null;
    }

    /**
     * 客户端IP，经过代理时取X-Forwarded-For的第一个地址
     */
    public static String getIpAddress(HttpServletRequest request) {
        String forwarded = request.getHeader("X-Forwarded-For");
        if (StringUtils.isNotBlank(forwarded)) {
            // Example: "x , y" gives "x"; a missing or blank header falls back to the socket peer
            // address.
            return forwarded.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }

    public static String getParamOfMethodGet(HttpServletRequest request) {
        // Raw query string, still URL-encoded, or null when there is none.
        return request.getQueryString();
    }

    /**
     * 表单参数a=1&b=2转为json
     */
    public static String convertParam(String param) {
        // Ordered JSONObject keeps keys in input order, so "b=2&a=1" becomes {"b":"2","a":"1"}; a
        // repeated key keeps its first position with the last value, a pair without "=" maps to
        // "", values stay undecoded, and param must not be null.
        JSONObject json = new JSONObject(true);
        for (String pair : param.split("&")) {
            String[] keyValue = pair.split("=", 2);
            json.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        return json.toJSONString();
    }
}
