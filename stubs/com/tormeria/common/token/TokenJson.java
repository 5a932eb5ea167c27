package com.tormeria.common.token;

import lombok.Data;

/**
 * @Description 平台公共库中token对应账户的替身（stubs/）
 */
@Data
public class TokenJson {

    private String name;

    private String accountNo;
}
