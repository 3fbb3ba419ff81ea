/*
 * Supplies the fastjson SerializeWriter for the JSON writers, configured from a map of serializer
 * features. The constructor sets the defaults.
 */
package com.alibaba.citrus.extension.rpc.response.impl;

import com.alibaba.fastjson.serializer.SerializeWriter;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.HashMap;
import java.util.Map;

/**
 * JSON Writer写出操作
 */
public class JSONResponseWriter extends AbstractJSONResponseWriter {

    /**
     * Each feature maps to on or off, and every entry is applied to each new writer.
     */
    private Map<SerializerFeature, Boolean> serializerFeatures = new HashMap<SerializerFeature, Boolean>();

    /**
     * The defaults escape slashes and tabs as special characters, and turn off circular-reference
     * detection and field sorting.
     */
    public JSONResponseWriter(){

        // 默认配置
        serializerFeatures.put(SerializerFeature.WriteSlashAsSpecial, true);
        serializerFeatures.put(SerializerFeature.WriteTabAsSpecial, true);
        serializerFeatures.put(SerializerFeature.DisableCircularReferenceDetect, true);
        serializerFeatures.put(SerializerFeature.SortField, false);
    }

    /**
     * Merges rather than replaces. A given feature overrides the default with the same key, other
     * defaults stay, and null is ignored.
     */
    public void setSerializerFeatures(Map<SerializerFeature, Boolean> serializerFeatures) {
        if (serializerFeatures != null) {
            this.serializerFeatures.putAll(serializerFeatures);
        }
    }

    @Override
    protected SerializeWriter getSerializeWriter() {
        // A new writer is made per call, so no buffer is shared between responses.
        SerializeWriter writer = new SerializeWriter();

        for (Map.Entry<SerializerFeature, Boolean> entry : serializerFeatures.entrySet()) {
            writer.config(entry.getKey(), entry.getValue());
        }

        return writer;
    }
}
