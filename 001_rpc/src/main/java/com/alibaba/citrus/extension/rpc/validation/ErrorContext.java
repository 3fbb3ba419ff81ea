/*
 * Per-request collector of error items that callers add to and later query for any error or a
 * system error.
 */
package com.alibaba.citrus.extension.rpc.validation;

import java.util.Iterator;

/**
 * 一次请求的错误上下文：数据绑定、校验、拦截器和调用过程中产生的错误项
 */
public interface ErrorContext {
    void addError(ErrorItem errorItem);

    boolean hasError();

    /**
     * 是否有系统错误（错误码 500）
     */
    boolean hasSystemError();

    /**
     * 按加入顺序遍历错误项
     */
    Iterator<ErrorItem> getErrrors();
}
