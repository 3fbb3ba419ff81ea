package com.alibaba.citrus.extension.rpc;

import com.alibaba.citrus.extension.rpc.validation.ErrorContext;

import java.lang.reflect.Method;

import org.springframework.core.Ordered;

/**
 * <p>
 * <code>服务组件映射</code>
 * </p>
 * 
 * 将请求转换为对应的组件服务调用
 * 
 * 这个类应该注入多个这个实例，甚至包装组合其关系，进行验证或过滤
 * 
 * 
 */
public interface ServiceComponentMapping extends Ordered {

    /**
     * 查找并且构造一个服务调用的入口
     * 
     * 当这个方法返回null，意味着需要按着责任链的模式寻找下一个
     * 
     * @param requestContext
     * @return
     */
    public ServiceComponent findServiceComponent(RPCRequestContext requestContext);
    
    /**
     * 注册组件
     * 
     * 实现者应该同步与防重复
     * 
     * @param componentInstances
     */
    public void registerComponent(Object ... componentInstances);

    
    /**
     * 服务组件，完成DataBind之后的执行体，一个Service Component依赖于具体的HttpServletRequest
     * 在构造Service Component 的过程中，会完成针对请求的内容绑定
     * 
     * 这个类的实现一定是Thread-Safe的
     * 
     * 
     */
    public interface ServiceComponent {
        /**
         * RPC组件执行
         * @param requestContext
         * @param errorContext
         * @return
         */
        public Object execute(RPCRequestContext requestContext, ErrorContext errorContext)
                throws RPCException;

        /**
         * 组件所在的服务实例
         */
        public Object getServiceInstance();

        /**
         * 组件执行的Java方法
         */
        public Method getMethod();
    }
}
