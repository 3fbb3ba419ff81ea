/*
 * Stand-in for the host framework's page rendering: the target's screen template (mapping rule
 * screen.template of the target without its extension) rendered inside the layout template
 * (layout.template), when they exist.
 */
package com.alibaba.citrus.turbine.pipeline.valve;

import java.io.StringWriter;

import org.springframework.beans.factory.annotation.Autowired;

import com.alibaba.citrus.service.mappingrule.MappingRuleService;
import com.alibaba.citrus.service.pipeline.PipelineContext;
import com.alibaba.citrus.service.pipeline.Valve;
import com.alibaba.citrus.service.template.TemplateService;
import com.alibaba.citrus.turbine.Context;
import com.alibaba.citrus.turbine.TurbineRunDataInternal;
import com.alibaba.citrus.turbine.support.ContextAdapter;
import com.alibaba.citrus.turbine.util.TurbineUtil;
import com.alibaba.citrus.webx.context.WebxApplicationContext;

public class RenderTemplateValve implements Valve {
    @Autowired
    private TemplateService    templateService;

    @Autowired
    private MappingRuleService mappingRuleService;

    public void invoke(PipelineContext pipelineContext) throws Exception {
        TurbineRunDataInternal rundata = (TurbineRunDataInternal) TurbineUtil.getTurbineRunData(
                WebxApplicationContext.getCurrentRequestContext().getRequest());
        String target = rundata.getTarget().substring(1);
        target = target.substring(0, target.lastIndexOf('.'));
        String screen = mappingRuleService.getMappedName("screen.template", target);
        if (templateService.exists(screen)) {
            Context context = rundata.getContext();
            StringWriter screenContent = new StringWriter();
            templateService.writeTo(screen, new ContextAdapter(context), screenContent);
            String layout = mappingRuleService.getMappedName("layout.template", target);
            rundata.getResponse().setContentType("text/html;charset=UTF-8");
            if (templateService.exists(layout)) {
                context.put("screen_placeholder", screenContent.toString());
                templateService.writeTo(layout, new ContextAdapter(context), rundata.getResponse().getWriter());
            } else {
                rundata.getResponse().getWriter().write(screenContent.toString());
            }
        }
        pipelineContext.invokeNext();
    }
}
