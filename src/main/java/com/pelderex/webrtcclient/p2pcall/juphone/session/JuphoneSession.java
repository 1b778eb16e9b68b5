/*
 * Holds one call Client for the whole app behind a lazily created, synchronized singleton.
 * Client.login records the account id and reports whether one was given; logout clears it.
 */
package com.pelderex.webrtcclient.p2pcall.juphone.session;

/**
 * The point-to-point call session: one client, signed in with the user's encoded id after login and
 * signed out at logout.
 */
public class JuphoneSession {

    private static JuphoneSession instance;

    /**
     * Final, so the same Client serves every login and logout.
     */
    public final Client client = new Client();

    public static synchronized JuphoneSession getInstance() {
        if (instance == null) {
            instance = new JuphoneSession();
        }
        return instance;
    }

    /**
     * The call account: the name shown to the called side and the signed-in id.
     */
    public static class Client {
        public String displayName = "";
        private String account;

        /**
         * Signs in; false when there is no account id.
         */
        public boolean login(String account, String password) {
            // A null or empty id leaves any earlier account in place and returns false.
            if (account == null || account.isEmpty()) {
                return false;
            }
            this.account = account;
            return true;
        }

        public void logout() {
            account = null;
        }
    }
}
