/*
 * check passes an access token to the user-center Feign client and returns its response unchanged.
 * loggingStored builds an operation-log record from the given Zuul request context and the token's
 * user, then posts it to the cloud logging endpoint. Because loggingStored is @Async, enabled by
 * @EnableAsync on the application class, it runs off the request thread. For that reason it reads
 * the request from the RequestContext passed in.
 */
package com.tormeria.gateway.service.Impl;

import com.alibaba.fastjson.JSON;
import com.tormeria.common.token.TokenJson;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.gateway.common.Constants;
import com.tormeria.gateway.config.RequestWrapper;
import com.tormeria.gateway.filter.AuthorityFilter;
import com.tormeria.gateway.service.LoginCheck;
import com.tormeria.usercenter.client.NodeAccountClient;
import com.netflix.zuul.context.RequestContext;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * @Description 检验token
 */
@Service
public class LoginCheckToken implements LoginCheck {

    private static final Logger log = LoggerFactory.getLogger(LoginCheckToken.class);

    @Autowired
    private NodeAccountClient nodeAccountClient;


    @Override
    public BaseResponse check(String accessToken) {
        return nodeAccountClient.validateAccessToken(accessToken);
    }

    @Override
    @Async
    public void loggingStored(TokenJson tokenJson, RequestContext currentContext, String cloudDoctorAuthUrl) {
        HttpServletRequest request = currentContext.getRequest();
        // A new RestTemplate with default settings is built on every call.
        RestTemplate restTemplate = new RestTemplate();
        String cloudUrl = StringUtils.substringBefore(cloudDoctorAuthUrl, "cloud");
        String loggingStoredUrl = cloudUrl + Constants.LOGGING_STORED_URL;
        Map map = new HashMap();
        //appCode
        String appCode = request.getHeader(Constants.APP_CODE);
        //渠道来源
        String channelSource = request.getHeader(Constants.CHANNEL_SOURCE);
        // cloudAuth is only a fallback for the channel field when the channelSource header is
        // absent.
        String cloudAuth = request.getHeader(Constants.CLOUD_AUTH);
        //ip地址
        String ipAddress = AuthorityFilter.getIpAddress(request);
        //url地址
        String urlAddress = request.getRequestURI();
        //request参数
        RequestWrapper requestWrapper = new RequestWrapper(request);
        String param = "";
        String body = requestWrapper.getBody();
        log.info("body--->{}", JSON.toJSONString(body));

        String getParam = AuthorityFilter.getParamOfMethodGet(request);
        log.info("getParam--->{}", JSON.toJSONString(getParam));

        // 判断是否是get方法的请求方式，get方式，参数在urL中  post方式，参数在body中
        if (StringUtils.isNotBlank(getParam)) {
            param = getParam;
            log.info("get请求第一次：" + param + "--------------------");
            // get方式，参数需要解码
            try {
                // If decoding throws, param keeps its undecoded value.
                param = URLDecoder.decode(param, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                log.error("解码参数异常： " + e.getMessage());
            }
            log.info("get请求第二次：" + param + "--------------------");
        } else {
            param = body;
            log.info("post请求第一次：" + param + "--------------------");
            // post方式，参数需要解码
            if (param.contains("=") && !param.contains(":")) {
                param = AuthorityFilter.convertParam(param);
                try {
                    param = URLDecoder.decode(param, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    log.error("解码参数异常： " + e.getMessage());
                }
            }
            // 上传文件，记录参数为空
            if (StringUtils.isNotBlank(request.getContentType()) && request.getContentType().contains("multipart")) {
                param = "";
            }
            log.info("post请求第二次：" + param + "--------------------");
        }


        map.put(Constants.APP_CODE, appCode);
        map.put(Constants.CHANNEL_SOURCE, channelSource != null ? channelSource : cloudAuth);
        map.put("ip", ipAddress);
        // The user's name and account number come from the decoded token, not from the request.
        map.put("name", tokenJson.getName());
        map.put("phone", tokenJson.getAccountNo());
        map.put("reqUrl", urlAddress);
        map.put("reqParams", param);

        //调用接口

        log.info("loggingStoredUrl-->{}", loggingStoredUrl);
        // 发起post请求
        log.info("httpEntity--->{}", JSON.toJSONString(map));
        // The response body is discarded, and any exception from postForObject is thrown on the
        // async thread, not in the gateway response.
        restTemplate.postForObject(loggingStoredUrl, map, String.class);

    }
}
