/*
 * Pipeline valve that hands each request that was not redirected to the RPC service handler and
 * then continues the pipeline in either case. At startup, afterPropertiesSet walks every "rpc"
 * module known to the module loader. Each module whose object is non-null is registered with every
 * ServiceComponentMapping bean in this context, and the handler is registered under the namespace
 * with every RemoteServiceGateway bean in the parent context. Spring injects the autowired fields
 * and calls setApplicationContext before afterPropertiesSet, which needs all of them.
 */
package com.alibaba.citrus.extension.rpc.integration;

import com.alibaba.citrus.extension.rpc.RPCServiceHandler;
import com.alibaba.citrus.extension.rpc.ServiceComponentMapping;
import com.alibaba.citrus.service.moduleloader.Module;
import com.alibaba.citrus.service.moduleloader.ModuleLoaderService;
import com.alibaba.citrus.service.pipeline.PipelineContext;
import com.alibaba.citrus.service.pipeline.Valve;
import com.alibaba.citrus.turbine.TurbineRunData;
import com.alibaba.citrus.turbine.util.TurbineUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class RPCServiceHandlerValve implements Valve,InitializingBean,ApplicationContextAware {
    @Autowired
    private HttpServletRequest request;

    @Autowired
    private RPCServiceHandler rpcServiceHandler;

    @Autowired
    private ModuleLoaderService moduleLoaderService;

    
    private ApplicationContext applicationContext;

    /**
     * Passed to each gateway on registration; it stays null unless setNamespace is called.
     */
    private String namespace;

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    @Override
    public void invoke(PipelineContext pipelineContext) throws Exception {
        TurbineRunData rundata = TurbineUtil.getTurbineRunData(request);

        // Redirected requests skip RPC handling but still reach the next valve.
        if (!rundata.isRedirected()) {
            /*
             * 如果target有转发或者redirect，则不解析 否则 重新解析target
             */
            rundata.getRequest().setAttribute("_target", rundata.getTarget());    //put target into request attribute
            rpcServiceHandler.handleRequest(rundata.getRequest(), rundata.getResponse());
        }

        // Runs whether or not the request was handled, so later valves always get their turn.
        pipelineContext.invokeNext();
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        //启动注册spring service 到moduleloaderservice动态编译的service
        Set<String> moduleNames = moduleLoaderService.getModuleNames(RPCModuleAdapterFactory.MODULE_OF_RPC);
        // With no "rpc" modules, nothing is registered, not even with the gateways.
        for (String name: moduleNames){
            Module module = moduleLoaderService.getModule(RPCModuleAdapterFactory.MODULE_OF_RPC, name);
            // Modules built by other adapters are skipped; the instanceof test also rejects null.
            if(module!=null && module instanceof RPCModuleAdapterFactory.RPCModule){
                Object moduleObject = ((RPCModuleAdapterFactory.RPCModule)module).getModuleObject();
                if(moduleObject!=null){
                    
                    //rpcserver注册
                    Map<String,ServiceComponentMapping> beans = applicationContext.getBeansOfType(ServiceComponentMapping.class,false,true);
                    if(beans!=null){
                        for(ServiceComponentMapping mapping: new ArrayList<ServiceComponentMapping>(beans.values())){
                            // Each mapping receives every module object, one call per module.
                            mapping.registerComponent(moduleObject);
                        }
                    }
                    //远程支持 module service注册
                    Map<String, RemoteServiceGateway> gateways = applicationContext.getParent().getBeansOfType(RemoteServiceGateway.class,false,true);
                    if(gateways!=null){
                        for(RemoteServiceGateway gateway: new ArrayList<RemoteServiceGateway>(gateways.values())){
                            gateway.register(namespace,rpcServiceHandler);
                        }
                    }
                }
            }
        }

    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;

    }
}
