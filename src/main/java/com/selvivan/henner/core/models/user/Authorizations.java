/*
 * Boolean flags filled by Gson, one per field, each exposed through a read-only getter and never
 * changed after parsing. Any flag the JSON omits stays false.
 */
package com.selvivan.henner.core.models.user;

/**
 * Feature rights of the member, one flag per letter code.
 */
public class Authorizations {

    /**
     * Primitive booleans have no unknown state, so an absent flag and a false one look the same.
     */
    private boolean r;

    private boolean t;

    private boolean k;

    private boolean m;

    private boolean u;

    private boolean s;

    private boolean capitalP;

    private boolean d;

    private boolean p;

    private boolean v;

    private boolean x;

    public boolean isAuthorizationR() {
        return r;
    }

    public boolean isAuthorizationT() {
        return t;
    }

    public boolean isAuthorizationK() {
        return k;
    }

    public boolean isAuthorizationM() {
        return m;
    }

    public boolean isAuthorizationU() {
        return u;
    }

    public boolean isAuthorizationS() {
        return s;
    }

    public boolean isAuthorizationCapitalP() {
        return capitalP;
    }

    public boolean isAuthorizationD() {
        return d;
    }

    public boolean isAuthorizationP() {
        return p;
    }

    public boolean isAuthorizationV() {
        return v;
    }

    public boolean isAuthorizationX() {
        return x;
    }
}
