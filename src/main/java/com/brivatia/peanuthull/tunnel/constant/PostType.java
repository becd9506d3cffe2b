/*
 * Names three request body formats: XML text, plain string and JSON.
 */
package com.brivatia.peanuthull.tunnel.constant;

public enum PostType {
    TEXT_XML,
    /**
     * 字符串
     */
    TEXT_PLAIN,
    /**
     * json序列化
     */
    JSON

}
