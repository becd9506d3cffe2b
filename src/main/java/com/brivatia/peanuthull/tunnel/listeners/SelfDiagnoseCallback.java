/*
 * Receives each diagnosis status with its message, plus a separate completion signal.
 */
package com.brivatia.peanuthull.tunnel.listeners;

import com.brivatia.peanuthull.tunnel.enums.SelfDiagnoseStatus;

public interface SelfDiagnoseCallback {
    void onDiagnoseResult(SelfDiagnoseStatus status, String message);

    void onDiagnoseResultCompleted();
}
