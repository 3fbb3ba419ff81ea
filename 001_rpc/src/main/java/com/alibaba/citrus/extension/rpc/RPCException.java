/*
 * Checked exception that reports a failure during RPC processing as a message, optionally wrapping
 * the exception that caused it.
 */
package com.alibaba.citrus.extension.rpc;

/**
 * <p>
 * <code>RPC异常</code>
 * </p>
 * 
 * 在RPC处理过程中，通过该异常，封装其问题
 * 
 * 
 */
public class RPCException extends Exception {

    private static final long serialVersionUID = 2139807981334494136L;

    public RPCException(String message, Exception e) {
        super(message, e);
    }
    
    public RPCException(String message) {
        super(message);
    }
}
