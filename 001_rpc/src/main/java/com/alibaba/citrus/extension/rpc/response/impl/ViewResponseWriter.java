/*
 * Renders the result through a template chosen from the called method's name, falling back to
 * plain JSON when no screen template exists. The result is put into the turbine context under
 * dataResult, and the screen template is rendered. Unless the view.uselayout request attribute is
 * "false", a matching layout template is then rendered, with the buffered screen output placed
 * under screen_placeholder. A system error recorded in the error context aborts with an exception
 * before the content type is set or anything is written.
 */
package com.alibaba.citrus.extension.rpc.response.impl;

import com.alibaba.citrus.extension.rpc.RPCResponseContext;
import com.alibaba.citrus.extension.rpc.response.ResponseWriter;
import com.alibaba.citrus.service.mappingrule.MappingRuleService;
import com.alibaba.citrus.service.requestcontext.buffered.BufferedRequestContext;
import com.alibaba.citrus.service.template.TemplateException;
import com.alibaba.citrus.service.template.TemplateService;
import com.alibaba.citrus.turbine.Context;
import com.alibaba.citrus.turbine.TurbineRunDataInternal;
import com.alibaba.citrus.turbine.support.ContextAdapter;
import com.alibaba.citrus.turbine.util.TurbineUtil;
import com.alibaba.citrus.util.ObjectUtil;
import com.alibaba.citrus.util.StringUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 模板视图模式写出
 */
public class ViewResponseWriter implements ResponseWriter {
    /**
     * Name under which templates find the result.
     */
    public final static String CONTEXT_KEY = "dataResult";
    /**
     * Request attribute. Only the string "false", in any case, turns layout off. A missing
     * attribute or any other value leaves it on.
     */
    public final static String USE_LAYOUT  = "view.uselayout";

    private TemplateService    templateService;
    /**
     * Source of the screen text already rendered, taken out when a layout wraps it.
     */
    private BufferedRequestContext  bufferedRequestContext;
    private MappingRuleService       mappingRuleService;
    
    

    public ViewResponseWriter(TemplateService templateService, BufferedRequestContext bufferedRequestContext, MappingRuleService mappingRuleService){
		super();
		this.templateService = templateService;
		this.bufferedRequestContext = bufferedRequestContext;
		this.mappingRuleService = mappingRuleService;
	}

	public void write(RPCResponseContext responseContext, Object result) throws Exception {
        if (responseContext.getErrorContext().hasSystemError()) {
            // Only the message of the first recorded error is carried by the exception.
            throw new Exception(responseContext.getErrorContext().getErrrors().next().getMsg());
        }

        
        String contentType = responseContext.getResponseContentType();

        if (StringUtil.isBlank(contentType)) {
             contentType = "text/html";
        }

        HttpServletResponse response = responseContext.getResponse();

        // 设置返回类型
        response.setContentType(contentType);

        HttpServletRequest request = responseContext.getRequest();
        TurbineRunDataInternal rundata = ((TurbineRunDataInternal) TurbineUtil.getTurbineRunData(request));
        // The method name is the mapping target. The screen.template and layout.template rules of
        // the mapping service turn it into template names.
        String templateName = responseContext.getMethodName();
        
        String screenTemplate = getScreenTemplate(templateName);
        
        // The fallback uses a new JSONResponseWriter, so it gets only the default serializer
        // features. The content type already set, text/html unless one was given, is kept.
        if (!templateService.exists(screenTemplate)) {
            // 如果对于的模板不存在，则默认输出JSON
            new JSONResponseWriter().writeData(request, response.getWriter(), result,
                                               responseContext.getPropertyFilters());
        } else {
            // The result goes into the request's own turbine context, so the screen and the layout
            // see the same values.
            Context context = rundata.getContext();
            context.put(CONTEXT_KEY, result);
            
            // Screen output goes to the response writer, from which the buffered request context
            // later hands it back for the layout.
            renderTemplate(screenTemplate, context, rundata);

            if (!"false".equalsIgnoreCase((String) (request.getAttribute(USE_LAYOUT)))) {
            	
            	String layoutTemplate = getLayoutTemplate(templateName);
                // 布局模板存在时，将已渲染的screen内容嵌入布局中输出
                if (templateService.exists(layoutTemplate)) {
                    // popCharBuffer takes out the buffered screen text so the layout can embed it.
                    // A null buffer is treated as empty text.
                    String screenContent = ObjectUtil.defaultIfNull(bufferedRequestContext.popCharBuffer(), "");
                    context.put("screen_placeholder", screenContent);
                    renderTemplate(layoutTemplate, context, rundata);
                }
            }
        }
    }

    protected String getScreenTemplate(String target) {
        return mappingRuleService.getMappedName("screen.template", target);
    }

    protected String getLayoutTemplate(String target) {
        return mappingRuleService.getMappedName("layout.template", target);
    }
    
    /**
     * Callers must pass a context; it is pushed for the duration of the render.
     */
    protected void renderTemplate(String templateName, Context context, TurbineRunDataInternal rundata)
                                                                                                       throws TemplateException,
                                                                                                       IOException {
        // The context is pushed so it is current while the template writes. popContext in finally
        // restores the previous one even when rendering throws.
        rundata.pushContext(context);
        try {
            templateService.writeTo(templateName, new ContextAdapter(context), rundata.getResponse().getWriter());
        } finally {
            rundata.popContext();
        }
    }
}
