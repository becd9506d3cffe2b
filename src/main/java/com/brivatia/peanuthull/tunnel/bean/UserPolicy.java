/*
 * Records a user's agreement state: whether the agreement is accepted, plus two update flags
 * (agreement and private), each with its own long time value. Every setter returns this, so values
 * can be chained, for example new UserPolicy().setAgreement(true).setAgreeUpdateTime(t). Unset
 * booleans read false and unset times read 0.
 */
package com.brivatia.peanuthull.tunnel.bean;

public class UserPolicy {
    /**
     * The boolean fields carry an "is" prefix, so their accessors drop it: isAgreement() and
     * setAgreement().
     */
    private boolean isAgreement;
    private boolean isUpdateAgreement;
    private long agreeUpdateTime;
    private boolean isUpdatePrivate;
    private long privateUpdateTime;


    public boolean isAgreement() {
        return isAgreement;
    }

    public UserPolicy setAgreement(boolean agreement) {
        // The parameter is named agreement, so the bare isAgreement refers to the field.
        // setUpdateAgreement and setUpdatePrivate rely on the same naming.
        isAgreement = agreement;
        return this;
    }

    public boolean isUpdateAgreement() {
        return isUpdateAgreement;
    }

    public UserPolicy setUpdateAgreement(boolean updateAgreement) {
        isUpdateAgreement = updateAgreement;
        return this;
    }

    public long getAgreeUpdateTime() {
        return agreeUpdateTime;
    }

    public UserPolicy setAgreeUpdateTime(long agreeUpdateTime) {
        this.agreeUpdateTime = agreeUpdateTime;
        return this;
    }

    public boolean isUpdatePrivate() {
        return isUpdatePrivate;
    }

    public UserPolicy setUpdatePrivate(boolean updatePrivate) {
        isUpdatePrivate = updatePrivate;
        return this;
    }

    public long getPrivateUpdateTime() {
        return privateUpdateTime;
    }

    public UserPolicy setPrivateUpdateTime(long privateUpdateTime) {
        this.privateUpdateTime = privateUpdateTime;
        return this;
    }

    @Override
    public String toString() {
        // Every field is a boolean or a long, so none is quoted and none can print as null.
        return "UserPolicy{" +
                "isAgreement=" + isAgreement +
                ", isUpdateAgreement=" + isUpdateAgreement +
                ", agreeUpdateTime=" + agreeUpdateTime +
                ", isUpdatePrivate=" + isUpdatePrivate +
                ", privateUpdateTime=" + privateUpdateTime +
                '}';
    }
}
