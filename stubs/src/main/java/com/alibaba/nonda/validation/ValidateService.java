/*
 * Stand-in for the validation library: validates a method's arguments.
 */
package com.alibaba.nonda.validation;

import java.lang.reflect.Method;

public interface ValidateService {
    ValidateResult validate(Method method, Object[] args);
}
