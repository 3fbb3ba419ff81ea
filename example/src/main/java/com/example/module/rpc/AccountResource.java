/*
 * Web resource "account" with one POST call, "transfer", which reads the "amount" request
 * parameter and returns it. The class-level AuditInterceptor and the method-level LimitInterceptor
 * both apply to transfer, and the call is marked for a CSRF check.
 */
package com.example.module.rpc;

import org.springframework.beans.factory.annotation.Autowired;

import com.alibaba.citrus.extension.rpc.annotation.HttpMethod;
import com.alibaba.citrus.extension.rpc.annotation.Interceptor;
import com.alibaba.citrus.extension.rpc.annotation.ResourceMapping;
import com.alibaba.citrus.extension.rpc.annotation.Security;
import com.alibaba.citrus.extension.rpc.annotation.WebResource;
import com.alibaba.citrus.extension.rpc.validation.ErrorContext;
import com.alibaba.citrus.extension.rpc.validation.ErrorItem;
import com.alibaba.nonda.databind.annotation.RequestParam;
import com.example.interceptor.AuditInterceptor;
import com.example.interceptor.LimitInterceptor;

/**
 * Calls behind interceptors and the CSRF check (the handler's CSRF interceptor is limited to this
 * class by its AspectJ expression).
 */
@WebResource("account")
@Interceptor(AuditInterceptor.class)
public class AccountResource {
    @Autowired
    private ErrorContext errorContext;

    @ResourceMapping(value = "transfer", method = HttpMethod.POST)
    @Security(checkCSRF = true)
    @Interceptor(LimitInterceptor.class)
    public int transfer(@RequestParam(name = "amount") int amount) {
        // A non-positive amount is recorded as an "invalid" error on "amount", but the amount is
        // still returned unchanged: -5 adds the error and returns -5.
        if (amount <= 0) {
            errorContext.addError(ErrorItem.create("amount", "invalid", "amount must be positive"));
        }
        return amount;
    }
}
