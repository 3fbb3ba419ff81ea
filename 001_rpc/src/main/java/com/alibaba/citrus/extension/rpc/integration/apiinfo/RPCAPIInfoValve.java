/*
 * Serves HTML pages that describe the RPC services registered through URL component mappings, for
 * use outside production mode. At startup each instance copies its namespace's URL patterns and
 * components into a static map shared by every instance, and loads a shared HTML template once.
 * Per request, invoke picks one of three views: a module index for /all.api, a class page when a
 * className parameter is given, or a method page found from the request path. Method pages
 * serialize an RPCAPIInfo to JSON, drop null and empty fields, parse it back and render its
 * comment, parameters and return type as nested HTML.
 */
package com.alibaba.citrus.extension.rpc.integration.apiinfo;

import com.alibaba.citrus.extension.rpc.ServiceComponentMapping;
import com.alibaba.citrus.extension.rpc.ServiceComponentMapping.ServiceComponent;
import com.alibaba.citrus.extension.rpc.annotation.ResourceMapping;
import com.alibaba.citrus.extension.rpc.impl.URLComponentMappingImpl;
import com.alibaba.citrus.extension.rpc.impl.WebResourceComponent;
import com.alibaba.citrus.service.configuration.ProductionModeAware;
import com.alibaba.citrus.service.pipeline.PipelineContext;
import com.alibaba.citrus.service.pipeline.Valve;
import com.alibaba.citrus.util.StringUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.alibaba.fastjson.serializer.SerializeWriter;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.ClassUtils;

/**
 * 输出链路指定模块的RPC服务信息,通常可以通过/all.api查看
 *
 */ 
public class RPCAPIInfoValve implements Valve, ProductionModeAware, InitializingBean,
        ApplicationContextAware {
    private static final Logger logger                      = LoggerFactory.getLogger(RPCAPIInfoValve.class);
    /**
     * Injected request and response; the views read the URI and parameters from one and write
     * their markup straight into the other.
     */
    @Autowired
    private HttpServletRequest                                          request;

    @Autowired
    private HttpServletResponse                                         response;
    // 各模块RPC服务信息集合
    private static Map<String, Map<String, ServiceComponent>>           moduleServiceComponents       = new HashMap<String, Map<String, ServiceComponent>>();
    /**
     * Set through ProductionModeAware; when true, invoke writes nothing and only hands control to
     * the next valve.
     */
    private boolean                                                     productionMode;
    /**
     * Key under which afterPropertiesSet registers this instance's patterns in the shared map, and
     * the only module getServiceComponent searches.
     */
    private String                                                      namespace;
    private ApplicationContext                                          applicationContext;
    /**
     * Static, so the first instance to start loads it and every instance appends the same text
     * after each method page.
     */
    private static String                                               templateString;
    /**
     * When true, processProperties clears five fields so the null filter in doWriteResultView
     * leaves them out of the rendered JSON.
     */
    private boolean                                                     simpleFormat                  = false;
 
    public void setSimpleFormat(boolean simpleFormat) {
        this.simpleFormat = simpleFormat;
    }
 
    /**
     * The three views are exclusive; the className parameter is only checked when the URI is not
     * the root, so /all.api?className=x still shows the index.
     */
    public void invoke(PipelineContext pipelineContext) throws Exception {
        // 在开发环境下，才进行信息的输出
        if (productionMode == false) {
            if (isRoot()) {// 根请求，根请求需特殊处理，以模块为单位加以分组展示
                processRoot();
            } else {
                if (request.getParameter("className") != null) { // 接口级统一信息
                    processClass();
                } else { // 方法级详细信息
                    processComponent();
                }
            }
        }
        // Reached in both modes and after every view, so later valves run and may add to the same
        // response.
        pipelineContext.invokeNext();
    }

    /**
     * Needs applicationContext and namespace set first, which Spring's lifecycle gives by calling
     * the setters before this method.
     */
    public void afterPropertiesSet() throws Exception {
        // The empty map is registered before any lookup, so processRoot and getServiceComponent
        // find an entry for this namespace even when no mapping bean exists.
        moduleServiceComponents.put(namespace, new HashMap<String, ServiceComponent>());
        // The flags exclude non-singleton beans and allow eager initialization when resolving bean
        // types.
        Map beans = applicationContext.getBeansOfType(URLComponentMappingImpl.class,
                false, true);
        URLComponentMappingImpl urlComponentMappingImpl = null;
        if (beans != null) {
            // When several mapping beans exist, each iteration overwrites the variable, so only
            // the last one in the map's order is used.
            for (ServiceComponentMapping mapping : new ArrayList<ServiceComponentMapping>(beans.values())) {
                urlComponentMappingImpl = (URLComponentMappingImpl) mapping;
            }
        }
        if (urlComponentMappingImpl == null) {
            return;
        }
        Map<String, ServiceComponent> serviceComponents = urlComponentMappingImpl
                .getServiceComponents();
        for (String urlPattern : serviceComponents.keySet()) {
            // Wildcard patterns containing "**" are skipped, so those mappings appear in no view
            // and cannot be looked up.
            if (StringUtil.contains(urlPattern, "**")) {
                continue;
            }
            // Triple slashes are collapsed before double ones; for example "//user///get" becomes
            // "//user/get" and then "/user/get", the form getServiceComponent matches against.
            moduleServiceComponents.get(namespace).put(
                urlPattern.replaceAll("///", "/").replaceAll("//", "/"),
                serviceComponents.get(urlPattern));
        }
        // The template is read only once per class loader, whichever instance starts first.
        if (templateString == null) {
            templateString = getRenderTemplate();
        }
    }

    /**
     * Builds one page grouped by module, in HashMap order; under each module it lists every
     * service class once, with the sorted URL patterns that class serves as links.
     */
    private void processRoot() {
        StringBuilder resultBuilder = new StringBuilder();
        resultBuilder
                .append("<h1 style=\"font-family: Calibri, 'Lucida Grande', Verdana, Arial, Sans-Serif; color: #4792E6\">RPC API Info</h1>");
        // The set spans all modules, so a class already listed under an earlier module is skipped
        // in later ones, along with its patterns there.
        Set<String> classNameSet = new HashSet<String>();
        String className = null;
        for (String module : moduleServiceComponents.keySet()) {
            resultBuilder.append("<h2>" + module + "</h2><hr/>");
            Map<String, ServiceComponent> moduleURLPatterns = moduleServiceComponents.get(module);
            for (ServiceComponent serviceComponent : moduleURLPatterns.values()) {
                className = serviceComponent.getServiceInstance().getClass().getName();
                if (classNameSet.contains(className))
                    continue;
                resultBuilder.append("<h3 style='margin-left:16px;'>").append(className)
                        .append("</h3>");
                classNameSet.add(className);
                // 开始添加可点击的URL模式链接
                TreeSet<String> urlPatternSet = new TreeSet<String>();
                // Scans the whole module map again for entries served by the same class; the
                // TreeSet sorts the patterns and removes duplicates.
                for (Entry<String, ServiceComponent> entry : moduleURLPatterns.entrySet()) {
                    if (entry.getValue().getServiceInstance().getClass().getName().equals(className)) {
                        urlPatternSet.add(entry.getKey());
                    }
                }

                resultBuilder.append("<ul style='margin-left:4px;'>");
                for (String urlPattern : urlPatternSet) {
                    resultBuilder.append("<li>");
                    // A pattern such as "/getUser" has nothing before its last slash, so the link
                    // gets the module prefix, "/mod/getUser.api"; "/mod/user/get" links to
                    // "/mod/user/get.api" as it stands.
                    if("".equals(StringUtil.substringBeforeLast(urlPattern, "/"))){
                        resultBuilder.append("<a href=\"/").append(module).append(urlPattern)
                        .append(".api\"").append(">");
                    }else{
                        resultBuilder.append("<a href=\"").append(urlPattern)
                        .append(".api\"").append(">");
                    }
                    resultBuilder.append(urlPattern).append("</a>").append("</li>");
                    
                }
                resultBuilder.append("</ul>");
            }
        }
        try {
            // The bytes use the platform default charset, and a write failure is only logged,
            // leaving the response as far as it got.
            response.setContentType("text/html");
            response.getOutputStream().write(resultBuilder.toString().getBytes());
        } catch (IOException ioEx) {
           logger.error(ioEx.getMessage());
        }
    }
    
    /**
     * Loads the named class with the default class loader and renders one page section per
     * declared method carrying ResourceMapping; methods inherited from superclasses are not
     * included because getDeclaredMethods lists only the class's own.
     */
    private void processClass(){
        String className=request.getParameter("className");
        Class<?> clazz;
        try {
            clazz = ClassUtils.forName(className, ClassUtils.getDefaultClassLoader());
            List<RPCAPIInfo> infos=new ArrayList<RPCAPIInfo>();
            RPCAPIInfo apiInfo=null;
            Method[] methods=clazz.getDeclaredMethods();
            for(Method method:methods){
                ResourceMapping annotation=method.getAnnotation(ResourceMapping.class);
                if (annotation!=null) {
                    // The annotation value is passed as the pattern and the reflected method
                    // supplies the signature; the class name from the request becomes the service
                    // name.
                    apiInfo=  RPCAPIInfoHelper.getAPIInfo(annotation.value(), method);
                    apiInfo.setService(className);
                    infos.add(apiInfo);
                }
            }
            
            writeResultView(infos);
        } catch (Exception e) {
          // Any failure, including an unknown class name, is logged by message only and writes
          // nothing further for this view.
          logger.error(e.getMessage());
        } 
    }

    /**
     * Finds the component mapped to the request path and renders its method; when no pattern
     * matches, nothing is written.
     */
    private void processComponent() {
        WebResourceComponent serviceComponent = getServiceComponent();
        if (serviceComponent != null) {
            try {
                RPCAPIInfo apiInfo = null;
                ResourceMapping annotation=serviceComponent.getMethod().getAnnotation(ResourceMapping.class);
                if(annotation!=null){
                    apiInfo = RPCAPIInfoHelper.getAPIInfo(annotation.value(),  serviceComponent.getMethod());
                    // The service name is the runtime class of the instance, which can differ from
                    // the declared interface.
                    apiInfo.setService(serviceComponent.getServiceInstance().getClass().getName());
                }
                writeResultView(apiInfo);
            } catch (IOException ioEx) {
                 logger.error(ioEx.getMessage());
            }
        }
    }

    /**
     * Shared by every writer from getSerializeWriter; SortField orders the keys, and with
     * reference detection disabled, repeated objects are written in full.
     */
    private static Map<SerializerFeature, Boolean> serializerFeatures = new HashMap<SerializerFeature, Boolean>();
    static {
        serializerFeatures.put(SerializerFeature.WriteSlashAsSpecial, true);
        serializerFeatures.put(SerializerFeature.WriteTabAsSpecial, true);
        serializerFeatures.put(SerializerFeature.DisableCircularReferenceDetect, true);
        serializerFeatures.put(SerializerFeature.SortField, true);
    }

    /**
     * Returns a new writer on each call with all the shared features applied; protected, so
     * subclasses can change the serializer setup.
     */
    protected SerializeWriter getSerializeWriter() {
        SerializeWriter writer = new SerializeWriter();
        for (Map.Entry<SerializerFeature, Boolean> entry : serializerFeatures.entrySet()) {
            writer.config(entry.getKey(), entry.getValue().booleanValue());
        }
        return writer;
    }

    /**
     * Single-method variant used by processComponent; the info is trimmed in place before
     * rendering.
     */
    private void writeResultView(RPCAPIInfo result) throws IOException {
        processProperties(result);
        doWriteResultView(result);
    }
    
    private void writeResultView(List<RPCAPIInfo> result) throws IOException {
        // Each method is written as its own view: the view reads the fields of one API info.
        for(RPCAPIInfo info:result){
            processProperties(info);
            doWriteResultView(info);
        }
    }
    
    /**
     * Changes the given info itself; with simpleFormat off it leaves every field as it is.
     */
    private void processProperties(RPCAPIInfo info) {
        if (simpleFormat) {
            info.setService(null);
            info.setCheckCSRF(null);
            info.setHttpMethod(null);
            info.setPattern(null);
            info.setResponseMimes(null);
        } 
    }

    /**
     * Serializes through the filtered writer, parses the text back into a JSONObject and renders
     * three regions from its keys "comment", "parmeters" and "returType", then appends the
     * template and a title script.
     */
    private void doWriteResultView(Object result) throws IOException { 
        SerializeWriter jsonWriter = getSerializeWriter();
        JSONSerializer serializer = new JSONSerializer(jsonWriter);
        // Drops properties whose value is null or the empty string, so after parsing such keys
        // read as null, and a missing comment is shown as blank.
        serializer.getPropertyFilters().add(new PropertyFilter() { 
            @Override
            public boolean apply(Object source, String name, Object value) {
                return value != null && !"".equals(value);
            }
        });
        serializer.write(result);
        StringWriter out = new StringWriter();
        jsonWriter.writeTo(out);
        response.setContentType("text/html");
        PrintWriter writer = response.getWriter(); 
        writer.write("<div id='titleBar' style='margin:32 8 32 8;'></div>");
        writer.write("<div style='margin:32px;'>");
        // Parsing the text back lets the renderers work on generic JSONObject and JSONArray values
        // instead of the RPCAPIInfo type.
        JSONObject jsonObject=JSON.parseObject(out.toString());
        String comment=jsonObject.getString("comment");
        if(comment==null) comment="";
        writer.write("<div class='region'>");
        writer.write(String.format("<h3>一、简要描述：</h3><hr/><div style='margin-left:16px;'><font color='#3f5fbf'>%s</font></div>", comment));
        writer.write("</div><br/>");
        JSONArray parmeters=jsonObject.getJSONArray("parmeters");
        writer.write("<div class='region' >");
        writer.write("<h3>二、输入参数：</h3><hr/>");
        writeParams(writer, parmeters,16);
        writer.write("</div>");
        Object returnType=jsonObject.get("returType");
        writer.write("<div class='region'>");
        writer.write("<h3>三、输出结果：</h3><hr/>");
        // A scalar return type is printed as text; an array describes a structure or array type
        // and is expanded by writeItems at an indent of 16 pixels.
        if(!(returnType instanceof JSONArray)){
            writer.write(String.format("<br/><div style='margin-left:16px;'><li>类&nbsp;&nbsp;&nbsp;&nbsp;型：%s</li></div>",returnType.toString())); 
        }else{
            writeItems(writer,(JSONArray)returnType,16); 
        } 
        writer.write("</div>"); 
        writer.write("</div><div style='clear:both;margin-bottom:64px;'>&nbsp;</div>");
        // The template follows the generated content. The script then fills the title bar with the
        // request path, with ".api" removed and its markup characters escaped.
        writer.write(templateString);
        writer.write("\n<script>\n");
        writer.write("  window.onload=function(){\n"); 
        writer.write("    document.getElementById('titleBar').innerHTML=\"<div><span style='font-size: xx-large;'>Rquest <span style='font-size: medium'>URI :&nbsp;&nbsp;<font color='#4792E6'>\"+unescape(document.location.pathname.replace('.api','')).replace(/&/g,'&amp;').replace(/</g,'&lt;').replace(/>/g,'&gt;')+\"</font></span><span style='margin-left:32px;font-size: small;'>|&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<a href='javascript:;' onclick='javascript:history.go(-1);void 0;'><font color='#4792E6'>《---- 返回API列表&nbsp;&nbsp;</font></a></span></div><hr/>\";\n");
        writer.write("  }\n");
        writer.write("</script>\n");
    }
    
    /**
     * The first element picks the layout: a nested array means an array of custom structures and
     * recurses at an indent of 32; a scalar such as "int" prints a single array type line; an
     * object means every element is a parameter described by name, comment, type and defaultValue.
     */
    private void writeParams(PrintWriter writer,JSONArray parmeters,int width){
        // An empty parameter list writes nothing under the heading.
        if(parmeters.size()<1){
            return;
        }
        Object item=parmeters.get(0);
        if(item instanceof JSONArray){
            writer.write("<div style='margin-left:16px;'>");
            writer.write("<li>类&nbsp;&nbsp;&nbsp;&nbsp;型： 数组【自定义结构】</li>");
            parmeters=(JSONArray) item;
            writeParams(writer,parmeters,32);
            writer.write("</div>");
            return;
        }else if(!(item instanceof JSONObject)){
            writer.write(String.format("<li>类&nbsp;&nbsp;&nbsp;&nbsp;型：数组【%s】</li>", item.toString()));  
            return;
        }
        for(int i=0;i<parmeters.size();i++){
            JSONObject object=parmeters.getJSONObject(i);
            String comment=object.getString("comment");
            if(comment==null) comment="";
            // The width is joined into the style before formatting, so only name and comment fill
            // the %s slots; for {"name":"id","type":"long"} this prints "id : " followed by a type
            // line reading long.
            writer.write(String.format("<div style='margin-left:"+width+"px;'><h4><font color='#a34985'>%s</font>&nbsp;: &nbsp;<font color='#3f7f5f'>%s</font></h4>", object.getString("name"),comment));
            writer.write("<div style='margin-left:32px;'><ur>");
            Object type=object.get("type");
            // An array type is read from its first element: an object means a custom structure
            // whose fields writeItems expands, a nested array means an array of structures, and
            // anything else is an array of that element's type.
            if(type instanceof JSONArray){
                JSONArray array=(JSONArray)type;
                if(array.size()>0){
                    item=array.get(0);
                    if(item instanceof JSONObject){
                        writer.write("<li>类&nbsp;&nbsp;&nbsp;&nbsp;型&nbsp;： 自定义结构</li>"); 
                        writeItems(writer, array,32);
                    }else if(item instanceof JSONArray){
                        writer.write("<li>类&nbsp;&nbsp;&nbsp;&nbsp;型&nbsp;： 数组【自定义结构】</li>"); 
                        writeItems(writer, (JSONArray)item,32);
                    }else{
                        writer.write(String.format("<li>类&nbsp;&nbsp;&nbsp;&nbsp;型&nbsp;：数组【%s】</li>", item.toString()));  
                    } 
                } 
            }else{
                writer.write(String.format("<li>类&nbsp;&nbsp;&nbsp;&nbsp;型&nbsp;： %s</li>",type));       
            }
            // The default value line appears only when the key survived the null and empty filter.
            String defaultValue=object.getString("defaultValue");
            if(defaultValue!=null){
                writer.write(String.format("<li>缺省值&nbsp;： %s</li>",defaultValue));
            }
            writer.write("</ur></div></div>");
        } 
    }

    /**
     * Uses the same first-element dispatch as writeParams, but each field puts its type on the
     * heading line itself instead of in a separate list item.
     */
    private void writeItems(PrintWriter writer,JSONArray items,int width){
        if(items.size()<1){
            return;
        }
        Object item=items.get(0);
        if(item instanceof JSONArray){
            writer.write("<div style='margin-left:16px;'>");
            writer.write("<br/><li>类&nbsp;&nbsp;&nbsp;&nbsp;型&nbsp;： 数组【自定义结构】</li>");
            items=(JSONArray) item;
            writeItems(writer,items,32);
            writer.write("</div>");
            return;
        }else if(!(item instanceof JSONObject)){
            writer.write(String.format("<br/><li>类&nbsp;&nbsp;&nbsp;&nbsp;型&nbsp;：数组【%s】</li>", item.toString()));  
            return;
        } 
        // Every element is read as a JSONObject here, relying on the first element being an
        // object.
        for(int i=0;i<items.size();i++){
            JSONObject object=items.getJSONObject(i);
            String comment=object.getString("comment");
            if(comment==null) comment="";
            Object type=object.get("type");
            // For an array type with elements, the heading shows the structure kind and nested
            // fields are indented 32 pixels, whatever the caller's width.
            if(type instanceof JSONArray){
                JSONArray array=(JSONArray)type;
                if(array.size()>0){   
                    item=array.get(0);
                    if(item instanceof JSONObject){
                        writer.write(String.format("<div style='margin-left:"+width+"px;'><h4><font color='#a34985'>%s</font>&nbsp;: &nbsp;<font color='#3f7f5f'>%s</font>，&nbsp;&nbsp;类型&nbsp;： 自定义结构</h4>",object.getString("name"),comment));  
                        writeItems(writer, array,32); 
                    }else if(item instanceof JSONArray){
                        writer.write(String.format("<div style='margin-left:"+width+"px;'><h4><font color='#a34985'>%s</font>&nbsp;: &nbsp;<font color='#3f7f5f'>%s</font>，&nbsp;&nbsp;类型&nbsp;： 数组【自定义结构】</h4>",object.getString("name"),comment));   
                        writeItems(writer, (JSONArray)item,32);  
                    }else{
                        writer.write(String.format("<div style='margin-left:"+width+"px;'><h4><font color='#a34985'>%s</font>&nbsp;: &nbsp;<font color='#3f7f5f'>%s</font>，&nbsp;&nbsp;类型&nbsp;： 数组【%s】</h4>",object.getString("name"), comment,item.toString()));
                    }
                }
            }else{
                writer.write(String.format("<div style='margin-left:"+width+"px;'><h4><font color='#a34985'>%s</font>&nbsp;:&nbsp; <font color='#3f7f5f'>%s</font>,&nbsp;&nbsp;&nbsp;&nbsp;类型&nbsp;： %s</h4>",object.getString("name"), comment, type));  
            }
            writer.write("</div>");
            
        } 
    }
     

    /**
     * Reads the classpath resource as UTF-8 line by line, ending each line with "\n"; the reader
     * is closed in the finally block even when a read fails.
     */
    private String getRenderTemplate() throws IOException {
        InputStream resourceAsStream = getClass().getResourceAsStream(
                "/com/alibaba/citrus/extension/rpc/integration/apiView.htm");
        BufferedReader bReader = new BufferedReader(new InputStreamReader(resourceAsStream, "UTF-8"));
        StringWriter writer = new StringWriter();
        String line = null;
        try {
            while ((line = bReader.readLine()) != null) {
                writer.write(line + "\n");
            }
        } finally {
            bReader.close();
        }
        return writer.toString();
    }

    /**
     * Compares the whole URI exactly, so under a non-empty context path the index URI no longer
     * equals "/all.api" and is treated as a method lookup.
     */
    private boolean isRoot() {
        if ("/all.api".equals(request.getRequestURI()))
            return true;
        return false;
    }

    @Override
    public void setProductionMode(boolean productionMode) {
        this.productionMode = productionMode;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    /**
     * Decodes the URI as UTF-8 and cuts at the last dot, so "/user/get.api" becomes "/user/get",
     * the form stored by afterPropertiesSet; returns null when no pattern matches.
     */
    public WebResourceComponent getServiceComponent() {
        Map<String, ServiceComponent> serviceComponents = moduleServiceComponents.get(namespace);
        String pattern = null;
        try {
            pattern = URLDecoder.decode(request.getRequestURI(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            logger.error(e.getMessage());
        }

        return (WebResourceComponent) serviceComponents.get(StringUtil.substringBeforeLast(pattern, "."));
    }

    /**
     * Stored for afterPropertiesSet, which uses it to find the mapping beans.
     */
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}
