// Stand-in for the Play Integrity IntegrityTokenRequest and its builder (l2.d_2; not served here).
package l2;

public final class d_2 {
    final String nonce;

    private d_2(String nonce) {
        this.nonce = nonce;
    }

    /** builder() */
    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private String nonce;

        /** setNonce */
        public Builder b(String nonce) {
            this.nonce = nonce;
            return this;
        }

        /** build */
        public d_2 a() {
            return new d_2(nonce);
        }
    }
}
