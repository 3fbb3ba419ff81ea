/*
 * Stand-in for the host framework's mapping rules: maps a (rule type, name) pair to a name.
 */
package com.alibaba.citrus.service.mappingrule;

public interface MappingRuleService {
    String getMappedName(String ruleType, String name);
}
