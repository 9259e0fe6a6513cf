/*
 * Null-safe equality and hashing helpers, plus a builder that renders objects as
 * "ClassName{name=value, ...}". Fields are added one by one with add, and toString joins them in
 * the order added.
 */
package app.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ObjectHelpers {
    /**
     * Two nulls count as equal; one null and one non-null never do.
     */
    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Hashes the arguments as an array; with no arguments the result is 1, from Arrays.hashCode of
     * an empty array.
     */
    public static int hash(Object... objects) {
        return Arrays.hashCode(objects);
    }

    public static ToStringHelper toStringHelper(Object self) {
        return new ToStringHelper(self);
    }

    /**
     * The name and target are checked for null but values are not, so add("a", null) renders as
     * "a=null".
     */
    public static final class ToStringHelper {
        private final Object target;
        private final List values;

        ToStringHelper(Object target) {
            this.target = Preconditions.checkNotNull(target);
            this.values = new ArrayList();
        }

        public ToStringHelper add(String name, Object value) {
            this.values.add(Preconditions.checkNotNull(name) + "=" + value);
            return this;
        }

        /**
         * For target Foo with add("a", 1) and add("b", 2) the result is "Foo{a=1, b=2}"; with no
         * entries it is "Foo{}".
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder(100);
            builder.append(target.getClass().getSimpleName()).append('{');
            int size = this.values.size();

            for(int i = 0; i < size; ++i) {
                builder.append((String)this.values.get(i));
                if (i < size - 1) {
                    builder.append(", ");
                }
            }

            return builder.append('}').toString();
        }
    }
}
