/*
 * Immutable pair of an account and password from a quick registration.
 */
package com.teldelin.gamesdk.entity.http;

/**
 * Credentials the server suggests for a quick registration.
 */
public class RegisterResult {
    private final String account;
    private final String password;

    public RegisterResult(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        // The password is left out, so logging this object does not print it.
        return "RegisterResult{account=" + account + "}";
    }
}
