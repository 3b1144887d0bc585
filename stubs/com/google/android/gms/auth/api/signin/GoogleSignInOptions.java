package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Play services' sign-in options: the scopes asked for, the server client id an ID
 * token is asked for, and the one account to sign in with, if any.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestId().requestProfile().build();

    final Set<String> scopes;
    final String serverClientId;
    final String accountName;

    GoogleSignInOptions(Builder builder) {
        this.scopes = new LinkedHashSet<>(builder.scopes);
        this.serverClientId = builder.serverClientId;
        this.accountName = builder.accountName;
    }

    /** The one account to sign in with, or null for any. */
    public Account getAccount() {
        return accountName == null ? null : new Account(accountName, "com.google");
    }

    /** Builds options, from scratch or from other options. */
    public static final class Builder {
        private final Set<String> scopes = new LinkedHashSet<>();
        private String serverClientId;
        private String accountName;

        public Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
            serverClientId = options.serverClientId;
            accountName = options.accountName;
        }

        public Builder requestId() {
            scopes.add("openid");
            return this;
        }

        public Builder requestEmail() {
            scopes.add("email");
            return this;
        }

        public Builder requestProfile() {
            scopes.add("profile");
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            requestId();
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder setAccountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(this);
        }
    }
}
