/*
 * Stand-in for the host framework's mapping rules: each rule type is a format whose %s is the
 * name, e.g. screen.template = "screen/%s.vm".
 */
package com.alibaba.citrus.service.mappingrule.impl;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.citrus.service.mappingrule.MappingRuleService;

public class MappingRuleServiceImpl implements MappingRuleService {
    private final Map<String, String> rules = new HashMap<String, String>();

    public void setRules(Map<String, String> rules) {
        this.rules.putAll(rules);
    }

    public String getMappedName(String ruleType, String name) {
        String rule = rules.get(ruleType);
        if (rule == null) {
            throw new IllegalArgumentException("No mapping rule " + ruleType);
        }
        return String.format(rule, name);
    }
}
