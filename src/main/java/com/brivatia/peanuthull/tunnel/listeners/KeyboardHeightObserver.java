package com.brivatia.peanuthull.tunnel.listeners;

/**
 * 键盘弹起事件接口
 */
public interface KeyboardHeightObserver {
    /**
     * 键盘高度变化回调
     *
     * @param height      键盘高度
     * @param orientation 横竖屏
     */
    void onKeyboardHeightChanged(int height, int orientation);
}
