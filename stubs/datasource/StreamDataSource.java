// Stand-in for media3's DefaultDataSource, of which the code calls only its Factory (named
// StreamDataSource.DataSourceFactory here): hands out the data sources that media sources load
// through, which are HTTP data sources (s.k_2).
package datasource;

import android.content.Context;

public final class StreamDataSource {
    private StreamDataSource() {
    }

    public static final class DataSourceFactory implements s.e_2.a_2 {
        private final s.e_2.a_2 httpDataSourceFactory = new s.k_2.b_2();

        public DataSourceFactory(Context context) {
        }

        @Override
        public s.e_2 b() {
            return httpDataSourceFactory.b();
        }
    }
}
