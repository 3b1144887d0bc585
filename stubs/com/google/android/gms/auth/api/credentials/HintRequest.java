package com.google.android.gms.auth.api.credentials;

/**
 * Stand-in for Play services' request for a sign-in hint: which identifiers and account types
 * the hint picker offers.
 */
public final class HintRequest {

    final CredentialPickerConfig config;
    final boolean emailAddressIdentifierSupported;
    final String[] accountTypes;

    HintRequest(Builder builder) {
        this.config = builder.config;
        this.emailAddressIdentifierSupported = builder.emailAddressIdentifierSupported;
        this.accountTypes = builder.accountTypes;
    }

    /** Builds a hint request. */
    public static final class Builder {
        private CredentialPickerConfig config = new CredentialPickerConfig.Builder().build();
        private boolean emailAddressIdentifierSupported;
        private String[] accountTypes = new String[0];

        public Builder setHintPickerConfig(CredentialPickerConfig config) {
            this.config = config;
            return this;
        }

        public Builder setEmailAddressIdentifierSupported(boolean supported) {
            this.emailAddressIdentifierSupported = supported;
            return this;
        }

        public Builder setAccountTypes(String... accountTypes) {
            this.accountTypes = accountTypes;
            return this;
        }

        /** A hint request must offer email addresses or at least one account type. */
        public HintRequest build() {
            if (!emailAddressIdentifierSupported && accountTypes.length == 0) {
                throw new IllegalStateException("At least one authentication method must be specified");
            }
            return new HintRequest(this);
        }
    }
}
