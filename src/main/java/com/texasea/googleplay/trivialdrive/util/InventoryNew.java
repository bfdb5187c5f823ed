package com.texasea.googleplay.trivialdrive.util;

/**
 * The purchase cache kept after Google's answer (SP2), keyed by purchase token. Process-wide singleton.
 */
public class InventoryNew extends Inventory {

    private InventoryNew() {
    }

    public static InventoryNew getInventory() {
        return CREATOR.INS;
    }

    private static final class CREATOR {
        private static final InventoryNew INS = new InventoryNew();
    }

    public void removeAllPurchase() {
        getmPurchaseMap().clear();
    }
}
