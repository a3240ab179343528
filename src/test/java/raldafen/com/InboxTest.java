/*
 * Robolectric tests for the inbox screen against the test game server: reading a message,
 * replying, deleting it and paging through the list. The inbox helper signs in, opens the screen
 * from the lobby footer and waits until the list has an adapter. The page helper reads message
 * bodies from that adapter. The first test checks that a read or delete also reaches the server's
 * inbox record. The second test fills carol's inbox with twelve messages to exercise paging, then
 * injects a raw server response.
 */
package raldafen.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import raldafen.com.net.request.ServerConnection;
import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {
	/**
	 * A timeout while waiting for the adapter is ignored here, so a test that then finds no rows
	 * fails on its own assertions.
	 */
	private static InboxActivity inbox(final String user, final String password) {
		final Main_Activity main = Screens.lobby(user, password);
		main.findViewById(R.id.btn_foot_inbox).performClick();
		final InboxActivity inbox = Screens.next(main);
		final ListView list = (ListView) inbox.findViewById(R.id.list);
		Screens.waitFor(() -> list.getAdapter() != null);
		return inbox;
	}

	@Test
	public void readReplyThenDeleteForGood() {
		Screens.server();
		final GameServer server = GameServer.start(Screens.PORT);
		final InboxActivity inbox = inbox("alice", "alice123");
		final ListView list = (ListView) inbox.findViewById(R.id.list);
		// Each row is shown as the sender followed by a shortened preview of the content.
		assertTrue(Screens.texts(inbox).contains("userid: bob\nTextView content: Hi alice, ...\n"));
		// one page: no page buttons
		assertEquals(View.INVISIBLE, inbox.findViewById(R.id.inbox_next_page).getVisibility());

		// Opening a row shows the full message and sends a read mark, which the server stores on
		// inbox element 0.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(Screens.dialogTexts().contains("msg_from_userid:  bob\n"));
		assertTrue(Screens.dialogTexts().contains("msg_reply_detail: Hi alice, a battle later?\n"));
		assertTrue(Screens.waitFor(() -> server.users.get("alice").inbox.get(0).read));
		final Dialog reply = ShadowDialog.getLatestDialog();
		// an empty reply sends nothing and keeps the dialog open
		reply.findViewById(R.id.reply_button_send).performClick();
		assertTrue(reply.isShowing());
		((EditText) reply.findViewById(R.id.msg_reply_edit)).setText("Yes, at eight");
		reply.findViewById(R.id.reply_button_send).performClick();
		assertFalse(reply.isShowing());

		// performLongClick returns true only if the row handled the long press, which here opens a
		// menu whose first entry is "delete".
		assertTrue(list.getChildAt(0).performLongClick());
		final AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(inbox.getString(R.string.delete), menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		// The row is removed locally straight away, so no wait is needed; the server's inbox
		// empties later.
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(Screens.waitFor(() -> server.users.get("alice").inbox.isEmpty()));

		// bob finds the reply in his inbox (the name "bob" is too short to sign in on the login screen)
		final GameServer.Msg got = server.users.get("bob").inbox.get(0);
		assertEquals("alice: Yes, at eight", got.from + ": " + got.content);
	}

	@Test
	public void pagesOfFive() {
		Screens.server();
		// Messages p12 down to p1 are appended in that order, and twelve messages split into pages
		// of 5, 5 and 2.
		for (int i = 12; i >= 1; i--) {
			final GameServer.Msg m = new GameServer.Msg();
			m.id = "p" + i;
			m.from = "bob";
			m.content = "Note " + i;
			GameServer.start(Screens.PORT).users.get("carol").inbox.add(m);
		}
		final InboxActivity inbox = inbox("carol", "carol123");
		final ListView list = (ListView) inbox.findViewById(R.id.list);
		final View next = inbox.findViewById(R.id.inbox_next_page), prev = inbox.findViewById(R.id.inbox_pre_page);
		assertEquals(View.VISIBLE, next.getVisibility());
		assertEquals("Note 12,Note 11,Note 10,Note 9,Note 8", page(list));
		// on the first page, previous does nothing
		prev.performClick();
		assertEquals("Note 12,Note 11,Note 10,Note 9,Note 8", page(list));

		next.performClick();
		assertTrue(Screens.waitFor(() -> page(list).equals("Note 7,Note 6,Note 5,Note 4,Note 3")));
		next.performClick();
		// The third page holds the two remaining messages.
		assertTrue(Screens.waitFor(() -> page(list).equals("Note 2,Note 1")));
		prev.performClick();
		assertTrue(Screens.waitFor(() -> page(list).equals("Note 7,Note 6,Note 5,Note 4,Note 3")));
		// From the second page, one tap reaches the last page and a second tap goes past it.
		next.performClick();
		next.performClick();
		// past the last page it wraps to the first
		assertTrue(Screens.waitFor(() -> page(list).startsWith("Note 12,")));

		// a message whose time the client can't read is listed and opens without a time
		ServerConnection.handleResponse("{\"operation\":\"getMessageList\",\"total\":1,\"data\":[{\"from\":\"bob\","
				+ "\"content\":\"Undated\",\"time\":\"today\",\"read\":false,\"_id\":\"p0\"}]}");
		// The response goes straight into ServerConnection.handleResponse, bypassing the server.
		// Its single entry replaces the page, so both the adapter and the laid-out rows hold one
		// message.
		assertTrue(Screens.waitFor(() -> page(list).equals("Undated") && list.getChildCount() == 1));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(Screens.dialogTexts().contains("msg_reply_detail: Undated\n"));
	}

	/**
	 * Uses the adapter's items rather than the laid-out rows, so a whole page is read even if only
	 * part of it is drawn.
	 */
	private static String page(final ListView list) {
		final StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.append(i > 0 ? "," : "").append(((raldafen.com.model.Message) list.getAdapter().getItem(i)).getBody());
		}
		return out.toString();
	}
}
