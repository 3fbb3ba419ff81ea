/*
 * Plain bean describing one RPC method for API documentation output. Serializers that go by bean
 * accessors take the property names from the getters and setters, not the fields, so renaming an
 * accessor changes the name consumers read.
 */
package com.alibaba.citrus.extension.rpc.integration.apiinfo;

import java.util.List;

/**
 * 一个RPC方法的API信息，序列化后由 RPCAPIInfoValve 按 comment、parmeters、returType 等名字读取
 */
public class RPCAPIInfo {
    private String          service;
    private String          pattern;
    private String          comment;
    /**
     * Boxed, so it can be null as well as true or false.
     */
    private Boolean         checkCSRF;
    private String          responseMimes;
    private String          httpMethod;
    /**
     * Read and written through getParmeters and setParmeters, keeping that spelling.
     */
    private List<Parameter> parmeters;
    /**
     * Declared as Object, so any description of the return structure fits, not only a Class.
     */
    private Object          returnType;

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Boolean getCheckCSRF() {
        return checkCSRF;
    }

    public void setCheckCSRF(Boolean checkCSRF) {
        this.checkCSRF = checkCSRF;
    }

    public String getResponseMimes() {
        return responseMimes;
    }

    public void setResponseMimes(String responseMimes) {
        this.responseMimes = responseMimes;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public List<Parameter> getParmeters() {
        return parmeters;
    }

    public void setParmeters(List<Parameter> parmeters) {
        this.parmeters = parmeters;
    }

    /**
     * 返回值结构，序列化名为 returType
     */
    public Object getReturType() {
        return returnType;
    }

    /**
     * The setter name differs from the getter, so a property-based reader sees returType while a
     * writer sees returnType.
     */
    public void setReturnType(Object returnType) {
        this.returnType = returnType;
    }

    /**
     * 输入参数
     */
    public class Parameter {
        /**
         * Parameter is a non-static inner class, so creating one needs an enclosing RPCAPIInfo
         * instance, as in info.new Parameter().
         */
        private String name;
        /**
         * Object for the same reason as returnType: any type description fits.
         */
        private Object type;
        /**
         * Kept as text whatever the parameter's type.
         */
        private String defaultValue;
        private String comment;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Object getType() {
            return type;
        }

        public void setType(Object type) {
            this.type = type;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        public void setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }
    }
}
