/*
 * Wraps a call's return value in an envelope made of a success flag, the data and a list of error
 * items, for response writers to serialize. Success depends only on the error context: it is true
 * exactly when no error item was recorded, whatever the data is.
 */
package com.alibaba.citrus.extension.rpc.impl;

import com.alibaba.citrus.extension.rpc.RPCRequestContext;
import com.alibaba.citrus.extension.rpc.RPCResultGenerator;
import com.alibaba.citrus.extension.rpc.validation.ErrorContext;
import com.alibaba.citrus.extension.rpc.validation.ErrorItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 将结果封装为：是否成功、返回数据和错误项
 */
public class DefaultRPCResultGenerator implements RPCResultGenerator {

    public Object generate(Object result, RPCRequestContext requestContext, ErrorContext errorContext) {
        // A null error context gives an empty list and so success. Example: two recorded items
        // give success=false with both listed, and the data is still included.
        List<Error> errors = new ArrayList<Error>();
        if (errorContext != null) {
            for (Iterator<ErrorItem> it = errorContext.getErrrors(); it.hasNext();) {
                errors.add(new Error(it.next()));
            }
        }
        return new RPCResult(errors.isEmpty(), result, errors);
    }

    /**
     * 封装后的结果
     */
    public static class RPCResult {
        private final boolean     success;
        private final Object      data;
        private final List<Error> errors;

        public RPCResult(boolean success, Object data, List<Error> errors) {
            this.success = success;
            this.data = data;
            this.errors = errors;
        }

        public boolean isSuccess() {
            return success;
        }

        public Object getData() {
            return data;
        }

        public List<Error> getErrors() {
            return errors;
        }
    }

    /**
     * 错误项：字段、错误码和错误信息
     */
    public static class Error {
        private final ErrorItem item;

        /**
         * The constructor is package-private, so only code in this package creates these. The
         * getters read the wrapped item on each call rather than copying its values.
         */
        Error(ErrorItem item) {
            this.item = item;
        }

        public String getField() {
            return item.getField();
        }

        public String getCode() {
            return item.getCode();
        }

        public String getMsg() {
            return item.getMsg();
        }
    }
}
