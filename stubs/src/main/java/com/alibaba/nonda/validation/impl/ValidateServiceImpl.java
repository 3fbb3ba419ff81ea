/*
 * Stand-in for the validation library: validates each argument whose class has Bean Validation
 * constraints, each violation a field error under its property path.
 */
package com.alibaba.nonda.validation.impl;

import java.lang.reflect.Method;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.hibernate.validator.messageinterpolation.ParameterMessageInterpolator;

import com.alibaba.nonda.validation.ValidateResult;
import com.alibaba.nonda.validation.ValidateService;

public class ValidateServiceImpl implements ValidateService {
    private final Validator validator = Validation.byDefaultProvider().configure()
            .messageInterpolator(new ParameterMessageInterpolator()).buildValidatorFactory().getValidator();

    public ValidateResult validate(Method method, Object[] args) {
        ValidateResult result = new ValidateResult();
        for (Object arg : args) {
            if (arg == null || !validator.getConstraintsForClass(arg.getClass()).isBeanConstrained()) {
                continue;
            }
            for (ConstraintViolation<Object> violation : validator.validate(arg)) {
                result.addFieldError(violation.getPropertyPath().toString(), violation.getMessage());
            }
        }
        return result;
    }
}
