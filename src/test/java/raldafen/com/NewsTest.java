/*
 * A test opens the news screen from the lobby, checks both listed items and their dates, and opens
 * the detail of one. It then feeds a reply straight to ServerConnection.handleResponse. The
 * expected dates are computed from the current time, so they match items dated a set number of
 * days before now.
 */
package raldafen.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import raldafen.com.net.request.ServerConnection;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	@Test
	public void listThenContentOfTheTappedItem() {
		Screens.server();
		final Main_Activity main = Screens.lobby("alice", "alice123");
		main.findViewById(R.id.btn_foot_event).performClick();
		final EventActivity news = Screens.next(main);
		final ListView list = (ListView) news.findViewById(R.id.listevent);
		assertTrue(Screens.waitFor(() -> list.getChildCount() == 2));
		final SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
		// 86400000 ms is one day, so the first item must show yesterday's date in dd/MM/yyyy form.
		final String oneDayAgo = day.format(new Date(System.currentTimeMillis() - 86400000L));
		assertTrue(Screens.texts(news).contains("event_title: Gift hunt event\nTextView event_time: " + oneDayAgo + "\n"));
		assertTrue(Screens.texts(news).contains("event_title: New shop items\n"));

		// The second item's detail is dated six days back.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertTrue(Screens.waitFor(() -> Screens.dialogTexts().contains("Bombs and blinds are in the shop.")));
		assertTrue(Screens.dialogTexts().startsWith("TextView news_detail_title: New shop items\nTextView news_detail_time: "
				+ day.format(new Date(System.currentTimeMillis() - 6 * 86400000L)) + "\n"));
		final Dialog detail = ShadowDialog.getLatestDialog();
		detail.findViewById(R.id.news_detail_exit).performClick();
		assertFalse(detail.isShowing());
		// Closing the detail leaves the list with its two items.
		assertEquals(2, list.getAdapter().getCount());

		// an item whose time the client can't read is listed and opens without a date
		ServerConnection.handleResponse("{\"operation\":\"getNewsList\",\"data\":[{\"title\":\"Soon\",\"_id\":\"n9\","
				+ "\"time\":\"next week\",\"isHot\":false}]}");
		assertTrue(Screens.waitFor(() -> list.getChildCount() == 1));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(Screens.waitFor(() -> Screens.dialogTexts().startsWith("TextView news_detail_title: Soon\n")));
	}
}
