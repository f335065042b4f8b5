/*
 * Stand-in for Huawei HMS's com.huawei.hms.common.ApiException, which no registry here serves: the
 * checked exception HmsInstanceId.getToken throws when it cannot give a token.
 */
package com.huawei.hms.common;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
