/*
 * Renders a JavaScript stub that lets browser code call the methods of one RPC service. create
 * picks the service from a "namespace:service" string and an optional alias and stores them on
 * this instance. render then asks StubServiceComponentMapping for the methods and emits a
 * JStub.regist call holding one function per method. Each function sends its arguments to a URL
 * derived through DynamicURLParser. afterPropertiesSet must run after the production mode is set,
 * since it fixes the indentation, line breaks and JavaScript identifiers that every render uses.
 */
package com.alibaba.citrus.extension.rpc.util;

import com.alibaba.citrus.extension.rpc.DynamicURLParser;
import com.alibaba.citrus.extension.rpc.StubServiceComponentMapping;
import com.alibaba.citrus.extension.rpc.support.ServiceInvokeInfo;
import com.alibaba.citrus.service.configuration.ProductionModeAware;
import com.alibaba.citrus.service.template.Renderable;
import com.alibaba.citrus.util.StringUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.ClassUtils;

/**
 * 针对接口类生成js stub定义
 */
public class StubTool implements Renderable, ProductionModeAware, InitializingBean{
    final static Logger logger = LoggerFactory.getLogger(StubTool.class);

    @Autowired
    private StubServiceComponentMapping serviceComponentMapping;
    @Autowired
    private DynamicURLParser dynamicURLParser;

    /**
     * Set by create and read by render, so each successful create replaces the service that a
     * later render describes.
     */
    private String namespace;
    private String serviceName;
    private String alias;
    private boolean productionMode;

    /**
     * Output tokens filled by afterPropertiesSet. prefix is one indent step and newline the line
     * break. The other five are the JavaScript identifiers for the URL, the argument string, the
     * callback and the two regist parameters. All stay null until afterPropertiesSet runs.
     */
    private String prefix;
    private String newline;
    private String url;
    private String args;
    private String callback;
    private String name;
    private String object;

    public StubTool create(String rpcStub){
       return create(rpcStub, null);
    }

    /**
     * Only a non-blank string containing a colon is parsed; otherwise the previous namespace,
     * service and alias stay in place. Text after a second colon is ignored, so "ns:svc:x" gives
     * namespace ns and service svc.
     */
    public StubTool create(String rpcStub, String alias){

        if (!StringUtil.isBlank(rpcStub) && StringUtil.contains(rpcStub, ":")){
            String[] parts = rpcStub.split(":");
            this.namespace = parts[0];
            this.serviceName = parts[1];
            this.alias = alias;
        }
        return this;
    }

    /**
     * Assembles the stub in order: the JStub bootstrap (empty in production mode), then
     * JStub.regist( with the registration key, then the object literal from getObject wrapped in
     * braces, then the closing parenthesis. namespace, serviceName and the output tokens are read
     * from fields, so create and afterPropertiesSet must have run.
     */
    public String render(){
        StringBuilder builder = new StringBuilder();
        List<Method> methods = serviceComponentMapping.getMethods(namespace + ":" + serviceName);
        // No mapping entry (null) or an empty method list yields an empty string, without the
        // bootstrap either.
        if (methods == null || methods.size() == 0){
            return "";
        }

        //create JStub definition, regist func to JStub
        builder.append(getJstubDef(prefix));

        builder.append(prefix);
        // A non-blank alias replaces the service name as the key, so create("ns:svc", "api")
        // registers 'api'.
        if (StringUtil.isBlank(alias)){
            builder.append("JStub.regist('").append(serviceName).append("',").append(newline);
        } else {
            builder.append("JStub.regist('").append(alias).append("',").append(newline);
        }

        //start json content
        builder.append(prefix).append(prefix);
        builder.append("{").append(newline);

        builder.append(getObject(methods));

        //end json content
        builder.append(prefix).append(prefix);
        builder.append("}").append(newline);

        //end invoke func
        builder.append(prefix).append(")").append(newline);
        return builder.toString();
    }

    /**
     * Builds the body of the object literal. Each method becomes an entry
     * name:function(p0,...,pN,callback){...} whose body sets the URL variable, builds the argument
     * string and calls JStub.call. Entries end with "}," plus a newline.
     */
    private StringBuilder getObject(List<Method> methods){
        StringBuilder builder = new StringBuilder();
        Method method = null;
        ServiceInvokeInfo invokeInfo = new ServiceInvokeInfo();
        Set<String> methodNameSet = new HashSet<String>();
        for (int i = 0; i < methods.size(); i++){
            method = methods.get(i);
            invokeInfo.setServiceName(serviceName);
            // A repeated name, such as an overload, logs a warning; the emitted entry still uses
            // the plain method name.
            if (!methodNameSet.contains(method.getName())){
                methodNameSet.add(method.getName());
                invokeInfo.setMethodName(method.getName());
            } else {
                invokeInfo.setMethodName(String.format("%s%s",method.getName(),i));
                logger.warn(String.format("Rpc method names can not be repeated, Pls check the method : %s",method.getName()));
            }

            // The deprecation note is written only outside production mode.
            if (!productionMode){
                for (Annotation annotation: method.getAnnotations()){
                    if (annotation instanceof Deprecated){
                        builder.append(prefix).append(prefix).append(prefix);
                        builder.append("// this method is deprecated").append(newline);
                        break;
                    }
                }
            }
            builder.append(prefix).append(prefix).append(prefix);
            builder.append(method.getName()).append(":function(");
            StringBuilder serviceStubArgs = new StringBuilder();
            String parameter = null;
            for (int j = 0; j < method.getParameterTypes().length;j++){
                parameter = String.format("p%s",j);
                builder.append(parameter);
                builder.append(",");
                // Parameters that are not primitives, wrappers or Strings are spliced into the
                // argument string as the raw JavaScript value of pN, with no quoting.
                if (!ClassUtils.isPrimitiveOrWrapper(method.getParameterTypes()[j]) && !String.class.isAssignableFrom(method.getParameterTypes()[j])){
                    serviceStubArgs.append("\"");
                    serviceStubArgs.append("+");
                    serviceStubArgs.append(parameter);
                    serviceStubArgs.append("+");
                    serviceStubArgs.append("\"");
                    serviceStubArgs.append(",");
                } else {
                    // 字符串与基本类型的参数以JSON字符串写入，其中的引号和反斜杠随之转义
                    serviceStubArgs.append("\"");
                    serviceStubArgs.append("+JSON.stringify(String(");
                    serviceStubArgs.append(parameter);
                    serviceStubArgs.append("))+");
                    serviceStubArgs.append("\"");
                    serviceStubArgs.append(",");
                }
            }
            builder.append(callback);
            builder.append("){").append(newline);

            //method body
            builder.append(prefix).append(prefix).append(prefix).append(prefix);
            builder.append("var ").append(url).append("=");
            builder.append("\"/").append(namespace).append("/");
            // The path segment is DynamicURLParser's form of the absolute hash code of
            // "service:method", giving "/namespace/<segment>.<extension>".
            builder.append(dynamicURLParser.toDynamicURL(Math.abs((serviceName+":"+method.getName()).hashCode())));
            builder.append(".").append(serviceComponentMapping.getUrlExtension()).append("\";").append(newline);
            // 去掉末尾多余的逗号
            if (serviceStubArgs.length() != 0 && serviceStubArgs.lastIndexOf(",") == serviceStubArgs.length() -1){
               serviceStubArgs.deleteCharAt(serviceStubArgs.lastIndexOf(","));
            }

            // For foo(String s, Bean b) this writes var
            // _service_stub_args="["+JSON.stringify(String(p0))+","+p1+"]"; so at runtime the
            // variable holds JSON array text with p0 quoted and p1 inserted as is.
            builder.append(prefix).append(prefix).append(prefix).append(prefix);
            builder.append("var ").append(args).append("=");
            builder.append("\"[");
            builder.append(serviceStubArgs);
            builder.append("]\";").append(newline);

            builder.append(prefix).append(prefix).append(prefix).append(prefix);
            builder.append("JStub.call(");
            builder.append(url).append(",");
            builder.append(args).append(",");
            builder.append(callback);
            builder.append(");").append(newline);

            //end method body
            builder.append(prefix).append(prefix).append(prefix).append("},").append(newline);
        }

        // 去掉最后一个方法后多余的逗号
        String lastSymbol = "," + newline;
        // lastSymbol starts with the comma, so deleting at its index removes only the comma after
        // the last entry and keeps the line break. In production mode newline is empty and
        // lastSymbol is just ",".
        if (builder.lastIndexOf(lastSymbol) == builder.length() - lastSymbol.length()){
            builder.deleteCharAt(builder.lastIndexOf(lastSymbol));
        }

        return builder;
    }

    /**
     * Outside production mode, emits a guard that defines window.JStub when the page lacks it. Its
     * regist stores a function object directly, or copies each property of a plain object under
     * the given name. Its call issues jQuery.ajax with the argument string as _service_stub_args,
     * callback.success as the success handler, and callback.error or an alert as the error
     * handler. In production mode the builder comes back empty, so the emitted code relies on
     * JStub already being defined.
     */
    private StringBuilder getJstubDef(String prefix){

        StringBuilder builder = new StringBuilder();
        if (!productionMode){
            builder.append(prefix);
            builder.append("if(!window.JStub){").append(newline);
            builder.append(prefix).append(prefix);
            builder.append("window.JStub={").append(newline);

            builder.append(prefix).append(prefix).append(prefix);
            builder.append("regist:function(").append(name).append(",").append(object).append("){").append(newline);

            builder.append(prefix).append(prefix).append(prefix).append(prefix);
            builder.append("if(typeof ").append(object).append(" == 'function'){").append(newline);

            builder.append(prefix).append(prefix).append(prefix).append(prefix).append(prefix);
            builder.append("window.JStub[").append(name).append("] = ").append(object).append(";").append(newline);

            builder.append(prefix).append(prefix).append(prefix).append(prefix).append(prefix);
            builder.append("return;").append(newline);

            builder.append(prefix).append(prefix).append(prefix).append(prefix);
            builder.append("}").append(newline);

            builder.append(prefix).append(prefix).append(prefix).append(prefix);
            builder.append("window.JStub[name] = {};").append(newline);

            builder.append(prefix).append(prefix).append(prefix).append(prefix);
            builder.append("for(var i in ").append(object).append("){").append(newline);

            builder.append(prefix).append(prefix).append(prefix).append(prefix).append(prefix);
            builder.append("window.JStub[").append(name).append("][i] = ").append(object).append("[i];").append(newline);

            builder.append(prefix).append(prefix).append(prefix).append(prefix);
            builder.append("}").append(newline);

            builder.append(prefix).append(prefix).append(prefix);
            builder.append("},").append(newline);

            builder.append(prefix).append(prefix).append(prefix);
            builder.append("call:function(").append(url).append(",").append(args).append(",").append(callback).append("){").append(newline);

            builder.append(prefix).append(prefix).append(prefix).append(prefix);
            builder.append("jQuery.ajax({").append(newline);

            builder.append(prefix).append(prefix).append(prefix).append(prefix).append(prefix);
            builder.append("url:").append(url).append(",").append(newline);

            builder.append(prefix).append(prefix).append(prefix).append(prefix).append(prefix);
            builder.append("data:{\"_service_stub_args\":").append(args).append("},").append(newline);

            builder.append(prefix).append(prefix).append(prefix).append(prefix).append(prefix);
            builder.append("success:").append(callback).append(".success,").append(newline);

            builder.append(prefix).append(prefix).append(prefix).append(prefix).append(prefix);
            builder.append("error:").append(callback).append(".error||function(json){alert(json);}").append(newline);

            builder.append(prefix).append(prefix).append(prefix).append(prefix);
            builder.append("})").append(newline);

            builder.append(prefix).append(prefix).append(prefix);
            builder.append("}").append(newline);

            builder.append(prefix).append(prefix);
            builder.append("};").append(newline);

            builder.append(prefix);
            builder.append("}").append(newline);
            builder.append(newline).append(newline);
        }
        return builder;
    }

    @Override
    public void setProductionMode(boolean productionMode) {
        this.productionMode = productionMode;
    }

    /**
     * Production mode picks empty indentation, no line breaks and one-letter identifiers to
     * shorten the output; otherwise five-space indents, newlines and descriptive names are used.
     * productionMode is read only here, so setProductionMode has to be called before this method.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
      if (productionMode){
          prefix = "";
          newline = "";
          url = "u";
          args = "a";
          callback = "c";
          name = "n";
          object = "o";
      } else {
          prefix = "     ";
          newline = "\n";
          url = "_url";
          args = "_service_stub_args";
          callback = "callback";
          name = "name";
          object = "object";
      }
    }
}
