/*
 * Stand-in for the host framework's parameter parser: request parameters, and for a multipart
 * request its form fields and uploaded files, parsed with commons-fileupload.
 */
package com.alibaba.citrus.turbine.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

import com.alibaba.citrus.service.requestcontext.parser.ParameterParser;

public class ParameterParserImpl implements ParameterParser {
    private final HttpServletRequest          request;
    private final Map<String, List<FileItem>> items = new LinkedHashMap<String, List<FileItem>>();

    public ParameterParserImpl(HttpServletRequest request) {
        this.request = request;
        if (ServletFileUpload.isMultipartContent(request)) {
            try {
                for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request)) {
                    items.computeIfAbsent(item.getFieldName(), k -> new ArrayList<FileItem>()).add(item);
                }
            } catch (FileUploadException e) {
                throw new IllegalArgumentException("Parse multipart request failed", e);
            }
        }
    }

    public String getString(String key) {
        FileItem item = getFileItem(key);
        if (item != null && item.isFormField()) {
            return item.getString();
        }
        return request.getParameter(key);
    }

    public FileItem getFileItem(String key) {
        List<FileItem> list = items.get(key);
        return list == null ? null : list.get(0);
    }

    public FileItem[] getFileItems(String key) {
        List<FileItem> list = items.get(key);
        return list == null ? null : list.toArray(new FileItem[list.size()]);
    }
}
