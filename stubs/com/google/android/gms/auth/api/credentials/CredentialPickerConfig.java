package com.google.android.gms.auth.api.credentials;

/**
 * Stand-in for Play services' look of the credential and hint picker.
 */
public final class CredentialPickerConfig {

    final boolean showCancelButton;

    CredentialPickerConfig(boolean showCancelButton) {
        this.showCancelButton = showCancelButton;
    }

    /** Builds a picker look. */
    public static class Builder {
        private boolean showCancelButton = true;

        public Builder setShowCancelButton(boolean show) {
            this.showCancelButton = show;
            return this;
        }

        public CredentialPickerConfig build() {
            return new CredentialPickerConfig(showCancelButton);
        }
    }
}
