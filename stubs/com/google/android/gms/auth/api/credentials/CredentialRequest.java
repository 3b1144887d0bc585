package com.google.android.gms.auth.api.credentials;

/**
 * Stand-in for Play services' request for a saved credential: whether password credentials are
 * wanted, and which identity providers' credentials.
 */
public final class CredentialRequest {

    final boolean passwordLoginSupported;
    final String[] accountTypes;

    CredentialRequest(Builder builder) {
        this.passwordLoginSupported = builder.passwordLoginSupported;
        this.accountTypes = builder.accountTypes;
    }

    /** True when the saved credential fits this request. */
    boolean matches(Credential credential) {
        if (credential.getAccountType() == null) {
            return passwordLoginSupported;
        }
        for (String type : accountTypes) {
            if (type.equals(credential.getAccountType())) return true;
        }
        return false;
    }

    /** Builds a credential request. */
    public static final class Builder {
        private boolean passwordLoginSupported;
        private String[] accountTypes = new String[0];

        public Builder setPasswordLoginSupported(boolean supported) {
            this.passwordLoginSupported = supported;
            return this;
        }

        public Builder setAccountTypes(String... accountTypes) {
            this.accountTypes = accountTypes;
            return this;
        }

        public CredentialRequest build() {
            return new CredentialRequest(this);
        }
    }
}
