/*
 * Runs the TvContentSynchronizer worker through WorkManager against Robolectric's TvProvider and
 * checks what it writes to the TV provider. The swimlane JSON is saved as a setting through
 * IptvDatabaseHelper for the worker to read. The test then queries the Channels and
 * PreviewPrograms tables and flattens each row into a pipe-joined string for comparison. A second
 * run with one changed title must update the rows without adding any, and a swimlane with no items
 * must publish nothing.
 */
package lt.fennerel.tv.swimlane.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.tv.TvContract;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lt.fennerel.tv.IptvDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.android.providers.tv.TvProvider;

@RunWith(RobolectricTestRunner.class)
public class TvContentSynchronizerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();

	@Before
	public void registerTvProvider() {
		// Registers the provider under TvContract's authority before each test, so the worker's
		// writes and the test's queries reach a real provider.
		Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY);
	}

	/**
	 * One swimlane with two items, where only the second item's title varies so that a rerun can
	 * show the update. The first description carries an HTML break and a trailing part after an
	 * underscore.
	 */
	private static String swimlanes(String secondTitle) {
		return "{\"swimlanes\":[{\"id\":\"sports\",\"title\":\"Sports\",\"description\":\"Live sports\",\"posterSize\":9,"
				+ "\"items\":[{\"assetId\":\"42\",\"posterArtUri\":\"https://img.example/42.png\",\"title\":\"Arena\","
				+ "\"description\":\"Match<br /> tonight_extra\"},{\"assetId\":\"7\",\"posterArtUri\":\"https://img.example/7.png\","
				+ "\"title\":\"" + secondTitle + "\",\"description\":\"News\"}]}]}";
	}

	private void runWorker(String json) throws Exception {
		// The worker reads its input from this setting, so the setting is saved before the request
		// is enqueued. get waits at most 20 s for the enqueue operation.
		new IptvDatabaseHelper(context).saveSetting("swimlane_data_json", json);
		WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(TvContentSynchronizer.class)).get(20, TimeUnit.SECONDS);
	}

	private List<String> rows(android.net.Uri uri, String... columns) {
		List<String> rows = new ArrayList<>();
		// Rows come ordered by _id, so the expected lists follow insertion order; a null column is
		// appended as the text null.
		try (Cursor cursor = resolver.query(uri, columns, null, null, "_id")) {
			while (cursor.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < columns.length; i++) {
					row.append(i == 0 ? "" : "|").append(cursor.getString(i));
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}

	@Test
	public void publishesSwimlaneAsPreviewChannelAndUpdatesIt() throws Exception {
		runWorker(swimlanes("Newsroom"));

		List<String> channels = rows(TvContract.Channels.CONTENT_URI, "_id", "internal_provider_id", "type", "browsable");
		assertEquals(1, channels.size());
		// The provider assigns the channel id, so the test reads it from the row and builds the
		// expected strings from it.
		String channelId = channels.get(0).split("\\|")[0];
		// The swimlane id becomes internal_provider_id, the channel is of the preview type, and
		// browsable reads 1.
		assertEquals(channelId + "|sports|" + TvContract.Channels.TYPE_PREVIEW + "|1", channels.get(0));
		String[] programColumns = {"channel_id", "internal_provider_id", "title", "short_description", "intent_uri", "type"};
		String host = context.getString(lt.fennerel.tv.R.string.host_name);
		// "Match<br /> tonight_extra" becomes "Match tonight": the break is dropped and the text
		// from the underscore on is cut. The intent URI joins the host_name resource with the
		// asset id.
		assertEquals(List.of(
				channelId + "|42|Arena|Match tonight|https://" + host + "/program/chan/42|6",
				channelId + "|7|Newsroom|News|https://" + host + "/program/chan/7|6"),
				rows(TvContract.PreviewPrograms.CONTENT_URI, programColumns));
		// The new channel must have a logo stored as a non-empty blob.
		try (Cursor logo = resolver.query(TvContract.buildChannelLogoUri(Long.parseLong(channelId)),
				new String[] {"logo"}, null, null, null)) {
			assertTrue(logo.moveToFirst() && logo.getBlob(0).length > 0);
		}

		// The second run changes only item 7's title.
		runWorker(swimlanes("Headlines"));

		// The channel rows must be identical, so the worker reuses the channel, and the program
		// rows keep their order with only the title changed.
		assertEquals(channels, rows(TvContract.Channels.CONTENT_URI, "_id", "internal_provider_id", "type", "browsable"));
		assertEquals(List.of(
				channelId + "|42|Arena|Match tonight|https://" + host + "/program/chan/42|6",
				channelId + "|7|Headlines|News|https://" + host + "/program/chan/7|6"),
				rows(TvContract.PreviewPrograms.CONTENT_URI, programColumns));
	}

	@Test
	public void malformedSwimlaneListPublishesNothing() throws Exception {
		// A swimlane with no title, no description and no items writes neither a channel nor
		// programs.
		runWorker("{\"swimlanes\":[{\"id\":\"sports\",\"items\":[]}]}");

		assertEquals(0, rows(TvContract.Channels.CONTENT_URI, "_id").size());
		assertEquals(0, rows(TvContract.PreviewPrograms.CONTENT_URI, "_id").size());
	}
}
