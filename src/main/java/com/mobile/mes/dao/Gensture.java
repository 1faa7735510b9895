/*
 * Plain data holder for one account's lock settings: the gesture code and the on/off switches for
 * gesture and fingerprint unlock. The fields are read and written only through getters and
 * setters.
 */
package com.mobile.mes.dao;

/**
 * Entity for the gesture lock of one account: the gesture code (the touched points 1-9 in
 * order) and whether gesture and fingerprint unlock are switched on.
 */
public class Gensture {

    /**
     * Database key; null until the row is inserted.
     */
    private Long id;

    private String account;

    private String password;

    private boolean gestureopen;

    private boolean fingeropen;

    /**
     * Leaves every reference null and both switches false.
     */
    public Gensture() {
    }

    public Gensture(Long id, String account, String password, boolean gestureopen, boolean fingeropen) {
        this.id = id;
        this.account = account;
        this.password = password;
        this.gestureopen = gestureopen;
        this.fingeropen = fingeropen;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean getGestureopen() {
        return gestureopen;
    }

    public void setGestureopen(boolean gestureopen) {
        this.gestureopen = gestureopen;
    }

    public boolean getFingeropen() {
        return fingeropen;
    }

    public void setFingeropen(boolean fingeropen) {
        this.fingeropen = fingeropen;
    }

}
