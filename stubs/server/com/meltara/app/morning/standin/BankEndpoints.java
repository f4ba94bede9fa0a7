package com.meltara.app.morning.standin;

/** Stand-in for the merchant API server: the endpoints for withdrawals, bank cards, real name and collecting money. */
final class BankEndpoints {
    private BankEndpoints() {
    }

    static void register(StandInServer s) {
    }
}
