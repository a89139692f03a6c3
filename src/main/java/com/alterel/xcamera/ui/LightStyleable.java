package com.alterel.xcamera.ui;

/**
 * 支持设置风格类型
 */
public interface LightStyleable {
    /**
     * 设置风格: true-浅色风格, false-深色风格
     * @param light -- true / false
     */
    void setLightStyle(boolean light);
}
