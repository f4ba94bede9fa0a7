package com.meltara.app.morning.standin;

/** Stand-in for the merchant API server: the endpoints for orders, receipts, pushes and updates. */
final class OrderEndpoints {
    private OrderEndpoints() {
    }

    static void register(StandInServer s) {
    }
}
