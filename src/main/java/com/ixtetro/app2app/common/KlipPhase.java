/*
 * Deployment phases, each holding the name that toString returns. fromPhaseName compares a name
 * against its checks in order, giving DEV for "dev" and PROD when none match, and throws on null.
 */
package com.ixtetro.app2app.common;

public enum KlipPhase {
    DEV("dev"),
    QA(""),
    STG(""),
    PROD("prod");

    private final String phaseName;

    KlipPhase(String phaseName) {
        this.phaseName = phaseName;
    }

    public static KlipPhase fromPhaseName(String phaseName) {
        if (phaseName.equals("dev")) {
            return DEV;
        } else if (phaseName.equals("")) {
            return QA;
        } else if (phaseName.equals("")) {
            return STG;
        }
        return PROD;
    }

    @Override
    public String toString() {
        return phaseName;
    }
}
