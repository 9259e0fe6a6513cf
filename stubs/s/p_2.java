// Stand-in for media3's HttpDataSource.Factory (obfuscated as s.p_2): a = setDefaultRequestProperties.
package s;

import java.util.Map;

public interface p_2 extends e_2.a_2 {
    p_2 a(Map<String, String> defaultRequestProperties);
}
