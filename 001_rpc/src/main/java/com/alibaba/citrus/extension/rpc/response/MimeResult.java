/*
 * Output contract for a result that writes its own bytes and reports the content type and charset
 * to send with them.
 */
package com.alibaba.citrus.extension.rpc.response;

import java.io.OutputStream;

/**
 * 定义 Mime 类型的 写入接口，对输出的内容进行定制
 */
public interface MimeResult {

    void write(OutputStream os);

    String getContentType();

    String getCharset();
}
