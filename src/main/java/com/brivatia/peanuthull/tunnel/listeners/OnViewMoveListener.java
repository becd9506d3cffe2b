/*
 * Reports a view movement as a single int height.
 */
package com.brivatia.peanuthull.tunnel.listeners;

public interface OnViewMoveListener {
    void onViewMove(int height);
}
