package com.meltara.app.morning.standin;

/** Stand-in for the merchant API server: the endpoints for red envelopes, member services, stores and the account. */
final class StoreEndpoints {
    private StoreEndpoints() {
    }

    static void register(StandInServer s) {
    }
}
