package com.alibaba.citrus.extension.rpc.integration;

import com.alibaba.citrus.extension.rpc.RPCServiceHandler;
import com.alibaba.citrus.extension.rpc.integration.support.RemoteCallInfo;

/**
 * 远程调用的covert工具，进行序列化,json->java bean
 */
public interface RemoteServiceGateway {
    /**
     * 执行远程调用
     *
     * @param invokeInfo     远程调用需要convert的信息
     * @return 远程调用返回值序列化后的字符串
     */
    String invoke(RemoteCallInfo invokeInfo) throws Exception;

    /**
     * 注册本地的RPCServiceHandler进行动态调用
     */
    void register(String namespace, RPCServiceHandler rpcServiceHandler);
}
