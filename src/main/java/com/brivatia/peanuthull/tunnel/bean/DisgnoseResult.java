/*
 * Pairs one diagnose message with its SelfDiagnoseStatus, so results can be buffered and later
 * drawn in the color their status selects.
 */
package com.brivatia.peanuthull.tunnel.bean;

import com.brivatia.peanuthull.tunnel.enums.SelfDiagnoseStatus;

public class DisgnoseResult {
    private String message;
    private SelfDiagnoseStatus status;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public SelfDiagnoseStatus getStatus() {
        return status;
    }

    public void setStatus(SelfDiagnoseStatus status) {
        this.status = status;
    }
}
