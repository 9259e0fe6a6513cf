// Stand-in for androidx.tvprovider.media.tv.PreviewChannelHelper (androidx.tvprovider, not served
// here): writes preview programs through the ContentResolver.
package androidx.tvprovider.media.tv;

import android.content.ContentUris;
import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;

public class PreviewChannelHelper {
    private final Context context;

    public PreviewChannelHelper(Context context) {
        this.context = context;
    }

    /** Returns the new program's id, or -1 when the provider inserted nothing. */
    public long publishPreviewProgram(PreviewProgram program) {
        Uri uri = context.getContentResolver().insert(TvContractCompat.PreviewPrograms.CONTENT_URI,
                program.toContentValues());
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    public void updatePreviewProgram(long programId, PreviewProgram program) {
        context.getContentResolver().update(TvContract.buildPreviewProgramUri(programId),
                program.toContentValues(), null, null);
    }

    public void deletePreviewProgram(long programId) {
        context.getContentResolver().delete(TvContract.buildPreviewProgramUri(programId), null, null);
    }
}
