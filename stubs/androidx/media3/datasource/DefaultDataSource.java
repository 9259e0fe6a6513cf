// Stand-in for media3's DefaultDataSource, of which the code calls only its Factory: hands out the
// data sources that media sources load through, which are HTTP data sources.
package androidx.media3.datasource;

import android.content.Context;

public final class DefaultDataSource {
    private DefaultDataSource() {
    }

    public static final class Factory implements DataSource.Factory {
        private final DataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory();

        public Factory(Context context) {
        }

        @Override
        public DataSource createDataSource() {
            return httpDataSourceFactory.createDataSource();
        }
    }
}
