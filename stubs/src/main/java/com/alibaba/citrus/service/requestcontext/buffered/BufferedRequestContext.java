/*
 * Stand-in for the host framework's buffered response: hands back what was written so far.
 */
package com.alibaba.citrus.service.requestcontext.buffered;

import com.alibaba.citrus.service.requestcontext.RequestContext;

public interface BufferedRequestContext extends RequestContext {
    /**
     * Takes the text written to the response so far out of the buffer.
     */
    String popCharBuffer();
}
