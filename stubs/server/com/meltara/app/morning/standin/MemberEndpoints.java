package com.meltara.app.morning.standin;

/** Stand-in for the merchant API server: the endpoints for members, merchant news and messages. */
final class MemberEndpoints {
    private MemberEndpoints() {
    }

    static void register(StandInServer s) {
    }
}
