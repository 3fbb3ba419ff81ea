package com.alibaba.citrus.extension.rpc.annotation;

/**
 * 参考HttpMethod进行定义
 *
 */
public enum HttpMethod {

    /**
     * The GET method means retrieve whatever information (in the form of an entity) is identified
     * by the Request-URI. If the Request-URI refers to a data-producing process, it is the produced
     * data which shall be returned as the entity in the response and not the source text of the
     * process, unless that text happens to be the output of the process.
     */
    GET, 
    /**
     * The POST method is used to request that the origin server accept the entity enclosed in the
     * request as a new subordinate of the resource identified by the Request-URI in the
     * Request-Line.
     */
    POST, 
    /**
     * The PUT method requests that the enclosed entity be stored under the supplied Request-URI.
     */
    PUT, 
    /**
     * The DELETE method requests that the origin server delete the resource identified by the
     * Request-URI.
     */
    DELETE,
    /**
     * The HEAD method is identical to GET except that the server must not return a message-body in
     * the response.
     */
    HEAD,
    /**
     * The TRACE method is used to invoke a remote, application-layer loop- back of the request
     * message.
     */
    TRACE,
    /**
     * The CONNECT method is reserved for use with a proxy that can dynamically switch to being a
     * tunnel
     */
    CONNECT
}
