/*
 * Exposes two annotated methods, add and greet, as remote service calls; fail has no
 * @ServiceMethod annotation and throws IllegalStateException whenever it is invoked.
 */
package com.example.module.rpc;

import com.alibaba.citrus.extension.rpc.annotation.ServiceMethod;
import com.alibaba.citrus.extension.rpc.annotation.WebService;

/**
 * Stub-style calls, through the JavaScript stub that StubTool renders.
 */
@WebService
public class CalculatorService {
    @ServiceMethod
    public int add(int a, int b) {
        // Plain int addition, so a sum past Integer.MAX_VALUE wraps to a negative number.
        return a + b;
    }

    @ServiceMethod
    public String greet(String name) {
        // A null name yields "Hello, null" through string concatenation.
        return "Hello, " + name;
    }

    public void fail() {
        throw new IllegalStateException("not a service method");
    }
}
