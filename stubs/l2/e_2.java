// Stand-in for the Play Integrity IntegrityTokenResponse (l2.e_2; not served here).
package l2;

public final class e_2 {
    private final String token;

    e_2(String token) {
        this.token = token;
    }

    /** token() */
    public String a() {
        return token;
    }
}
