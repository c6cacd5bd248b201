package com.zenrevik.analytics.utils;

/**
 * 自定义字符串匹配验证接口。
 */
public interface StringMatcher {

    /**
     * @param format 匹配使用的格式
     * @param content 需要验证的目标内容
     * @return true or false
     */
    public boolean matches(String format, String content);
}
