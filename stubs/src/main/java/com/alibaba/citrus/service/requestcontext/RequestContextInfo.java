/*
 * Stand-in for the host framework: what a request context factory declares about its features.
 */
package com.alibaba.citrus.service.requestcontext;

public interface RequestContextInfo {
    /**
     * The features this factory's wrapper provides.
     */
    String[] getFeatures();

    /**
     * Features that must come before or after this one; null for none.
     */
    FeatureOrder[] featureOrders();

    class FeatureOrder {
        public final String feature;
        public final boolean before;

        public FeatureOrder(String feature, boolean before) {
            this.feature = feature;
            this.before = before;
        }
    }
}
