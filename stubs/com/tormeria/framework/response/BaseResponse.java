package com.tormeria.framework.response;

import lombok.Data;

/**
 * @Description 平台框架统一返回结果的替身（stubs/）
 */
@Data
public class BaseResponse<T> {

    private boolean success;

    private String msg;

    private T data;

    public static <T> BaseResponse<T> success() {
        return success(null);
    }

    public static <T> BaseResponse<T> success(T data) {
        BaseResponse<T> response = new BaseResponse<>();
        response.setSuccess(true);
        response.setData(data);
        return response;
    }

    public static <T> BaseResponse<T> error(String msg) {
        BaseResponse<T> response = new BaseResponse<>();
        response.setMsg(msg);
        return response;
    }
}
