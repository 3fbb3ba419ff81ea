/*
 * Marker request-context type for RPC parameter parsing; it declares no members.
 */
package com.alibaba.citrus.extension.rpc.integration;

import com.alibaba.citrus.service.requestcontext.RequestContext;

public interface RPCParameterParser extends RequestContext {

}
