/*
 * Stand-in for the host framework: the request's parameters, uploaded files among them.
 */
package com.alibaba.citrus.service.requestcontext.parser;

import org.apache.commons.fileupload.FileItem;

public interface ParameterParser {
    String getString(String key);

    FileItem getFileItem(String key);

    FileItem[] getFileItems(String key);
}
