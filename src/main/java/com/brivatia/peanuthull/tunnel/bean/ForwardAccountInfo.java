/*
 * Holds one forwarding account's figures: its id and name, how many services it allows and uses,
 * traffic used against the total, a connection flag and raw error and status codes. Plain getters
 * and setters exist for each field, and toString prints them all. No field is checked against
 * another.
 */
package com.brivatia.peanuthull.tunnel.bean;

public class ForwardAccountInfo {
    private int id;
    // 最大服务数量
    private int maxServices;
    /**
     * Counted against maxServices, but nothing here keeps usedServices at or below it.
     */
    private int usedServices;
    /**
     * Raw codes; this class gives errorCode and status no meaning.
     */
    private int errorCode;
    private boolean isConnected;
    /**
     * Doubles whose unit is not fixed here; a ratio such as usedFlow / totalFlow gives Infinity or
     * NaN when totalFlow is 0.
     */
    private double usedFlow;
    private double totalFlow;
    private int status;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMaxServices() {
        return maxServices;
    }

    public void setMaxServices(int maxServices) {
        this.maxServices = maxServices;
    }

    public int getUsedServices() {
        return usedServices;
    }

    public void setUsedServices(int usedServices) {
        this.usedServices = usedServices;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public double getUsedFlow() {
        return usedFlow;
    }

    public void setUsedFlow(double usedFlow) {
        this.usedFlow = usedFlow;
    }

    public double getTotalFlow() {
        return totalFlow;
    }

    public void setTotalFlow(double totalFlow) {
        this.totalFlow = totalFlow;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "ForwardAccountInfo{" +
                "id=" + id +
                ", maxServices=" + maxServices +
                ", usedServices=" + usedServices +
                ", errorCode=" + errorCode +
                ", isConnected=" + isConnected +
                ", usedFlow=" + usedFlow +
                ", totalFlow=" + totalFlow +
                ", status=" + status +
                ", name='" + name + '\'' +
                '}';
    }
}
