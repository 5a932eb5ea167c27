package com.tormeria.usercenter.client;

import com.tormeria.common.token.TokenJson;
import com.tormeria.framework.response.BaseResponse;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * @Description 用户中心Feign客户端的替身（stubs/），地址为usercenter.url
 */
@FeignClient(name = "usercenter", url = "${usercenter.url}")
public interface NodeAccountClient {

    @GetMapping("/usercenter/account/validateAccessToken")
    BaseResponse<TokenJson> validateAccessToken(@RequestParam("accessToken") String accessToken);
}
