/*
 * Turns objects found by the module loader into Module instances, but only for the type "rpc"; any
 * other type yields null. RPCModule only holds the object: execute does nothing, and
 * RPCServiceHandlerValve reads the object back through getModuleObject at startup to register it.
 */
package com.alibaba.citrus.extension.rpc.integration;

import com.alibaba.citrus.service.moduleloader.Module;
import com.alibaba.citrus.service.moduleloader.ModuleAdapterFactory;
import com.alibaba.citrus.service.moduleloader.ModuleLoaderException;

public class RPCModuleAdapterFactory implements ModuleAdapterFactory {
    public static final String MODULE_OF_RPC = "rpc";

    @Override
    public Module adapt(String type, String name, Object moduleObject) throws ModuleLoaderException {
        Module module = null;
        if (MODULE_OF_RPC.equals(type)) {
            module = new RPCModule(moduleObject);
        }
        return module;
    }

    static class RPCModule implements Module {

        private Object moduleObject;

        public RPCModule(Object moduleObject) {
            this.moduleObject = moduleObject;
        }

        @Override
        public void execute() throws Exception {
            // nothing
        }

        @Override
        public Object getModuleObject() {
            return moduleObject;
        }
    }
}
