/*
 * Immutable error record that can be built only through create; its code alone decides whether it
 * is a system error.
 */
package com.alibaba.citrus.extension.rpc.validation;

/**
 * 错误项：出错的字段、错误码和错误信息；错误码为 500 的是系统错误
 */
public class ErrorItem {
    public static final String SYSTEM_ERROR_FIELD = "rpc_500";
    public static final String SYSTEM_ERROR_CODE  = "500";

    private final String field;
    private final String code;
    private final String msg;

    private ErrorItem(String field, String code, String msg) {
        this.field = field;
        this.code = code;
        this.msg = msg;
    }

    public static ErrorItem create(String field, String code, String msg) {
        return new ErrorItem(field, code, msg);
    }

    public String getField() {
        return field;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSystemError() {
        // Compares from the constant's side, so a null code gives false; the field, even
        // SYSTEM_ERROR_FIELD, plays no part.
        return SYSTEM_ERROR_CODE.equals(code);
    }
}
