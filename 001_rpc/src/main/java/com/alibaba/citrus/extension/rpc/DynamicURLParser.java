package com.alibaba.citrus.extension.rpc;

/**
 * <p>
 * <code>动态链接解析器</code>
 * </p>
 * 
 * 对一个动态链接进行编码和解码
 * 
 * 
 */
public interface DynamicURLParser {
    
    /**
     * 根据一个调用序号编码一个动态链接
     * @param id
     * @return
     */
    public String toDynamicURL(Integer id);
    
    /**
     * 通过一个动态链接请求，解析调用序号
     * 
     * @param url
     * @return
     */
    public Integer decodeDynamicURL(String url);
}
