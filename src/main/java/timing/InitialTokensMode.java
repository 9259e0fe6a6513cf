/*
 * Four modes for initial tokens, each tagged with a byte code from 0 to 3.
 */
package timing;

public enum InitialTokensMode {

    PROPORTIONALLY((byte) 0),
    AS_IS((byte) 1),
    RESET((byte) 2),
    ADDITIVE((byte) 3);

    InitialTokensMode(byte value) {
        this.value = value;
    }

    private final byte value;

}
