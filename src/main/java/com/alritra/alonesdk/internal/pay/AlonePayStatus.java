package com.alritra.alonesdk.internal.pay;

/**
 * The pay lock: held from the start of a payment until its outcome.
 */
public class AlonePayStatus {
    private boolean payLocked;
    private long lockTime;

    public static AlonePayStatus get() {
        return CREATOR.INS;
    }

    private static final class CREATOR {
        private static final AlonePayStatus INS = new AlonePayStatus();
    }

    public boolean isPayLocked() {
        return payLocked;
    }

    public void setPayState(boolean payLocked, long lockTime) {
        this.payLocked = payLocked;
        this.lockTime = lockTime;
    }
}
