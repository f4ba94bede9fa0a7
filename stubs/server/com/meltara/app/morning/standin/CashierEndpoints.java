package com.meltara.app.morning.standin;

/** Stand-in for the merchant API server: the endpoints for cashiers, data, bills and marketing. */
final class CashierEndpoints {
    private CashierEndpoints() {
    }

    static void register(StandInServer s) {
    }
}
