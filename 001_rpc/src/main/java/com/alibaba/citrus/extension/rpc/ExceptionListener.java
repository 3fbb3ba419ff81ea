package com.alibaba.citrus.extension.rpc;

/**
 * <p>
 * <code>RPC执行异常监控</code>
 * </p>
 * 
 * 在处理请求监控过程中有任何异常，该类都能接受到，供外部处理
 * 
 * <p>
 * 利用该类，可以完成外部应用日志记录，或者, 扩展实现短信，E-mail报警
 * </p>
 * 
 * 如无需处理，请设置空实现
 * 
 * 
 */
public interface ExceptionListener {

    /**
     * 在RPC处理异常监听
     * 
     * @param e
     */
    public void onException(Throwable e);

}
