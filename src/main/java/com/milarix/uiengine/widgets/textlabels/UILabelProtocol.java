package com.milarix.uiengine.widgets.textlabels;

/**
 * <p>
 * UILabel相关的操作接口
 * </p>
 */
public interface UILabelProtocol {

    /**
     * 设置文本内容
     *
     * @param string 文本
     */
    void setString(String string);

    /**
     * 获取文本内容
     *
     * @return 文本内容
     */
    String getString();
}
