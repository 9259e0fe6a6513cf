// Stand-in for the Play Integrity IntegrityTokenRequest and its builder (not served here).
package com.google.android.play.core.integrity;

public final class IntegrityTokenRequest {
    final String nonce;

    private IntegrityTokenRequest(String nonce) {
        this.nonce = nonce;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * This builder has no setCloudProjectNumber, unlike the Play Integrity builder.
     */
    public static final class Builder {
        private String nonce;

        public Builder setNonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public IntegrityTokenRequest build() {
            return new IntegrityTokenRequest(nonce);
        }
    }
}
