/*
 * Checks the ranking screen opened from alice's lobby: the list order by experience and by money,
 * alice's own standing in each, and the screen that a tapped row opens. carol's money is raised on
 * the server before sign-in, so the money order differs from the experience order.
 */
package raldafen.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {
	@Test
	public void twoOrdersThenProfiles() {
		Screens.server();
		// With 9000, carol comes first by money while she stays last by experience.
		GameServer.start(Screens.PORT).users.get("carol").money = 9000;
		final Main_Activity main = Screens.lobby("alice", "alice123");
		main.findViewById(R.id.btn_foot_ranking).performClick();
		final Ranking_Activity ranking = Screens.next(main);
		final HorizontalListView list = (HorizontalListView) ranking.findViewById(R.id.rank_grid_content);
		final TextView mine = (TextView) ranking.findViewById(R.id.rank_mystanding_value);
		// by experience: alice 450, bob 250, carol 50; the inactive account is not ranked
		assertTrue(Screens.waitFor(() -> names(list).equals("alice,bob,carol")));
		// The standing label follows the current order: alice is #1 by experience and #2 by money,
		// behind carol.
		assertEquals("#1", mine.getText().toString());
		assertTrue(Screens.texts(list.getChildAt(1)).contains("rank_level_id: 2\n"));

		ranking.findViewById(R.id.btn_rank_top_money).performClick();
		// The rows are rebuilt from a new reply after each switch, so every order is awaited
		// rather than read at once.
		assertTrue(Screens.waitFor(() -> names(list).equals("carol,alice,bob")));
		assertEquals("#2", mine.getText().toString());
		assertTrue(Screens.texts(list.getChildAt(0)).contains("rank_money_id: 9000$\n"));
		ranking.findViewById(R.id.btn_rank_top_level).performClick();
		assertTrue(Screens.waitFor(() -> names(list).equals("alice,bob,carol")));

		// another player's row opens that player's profile
		list.performItemClick(list.getChildAt(1), 1, 0);
		final FriendProfileActivity profile = Screens.next(ranking);
		final TextView name = (TextView) profile.findViewById(R.id.lblFriendNameInfoShow);
		// The friend profile fills in its name from a reply, so the name is awaited before the
		// other fields are read.
		assertTrue(Screens.waitFor(() -> name.getText().toString().equals("bob")));
		assertEquals("2", ((TextView) profile.findViewById(R.id.lblExpValueFriendprofile)).getText().toString());
		assertEquals(View.INVISIBLE, profile.findViewById(R.id.imagefriends).getVisibility());

		// the own row opens the own profile and leaves the ranking
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Only the intent is checked here, and the profile screen is not built.
		assertEquals(UserProfile.class.getName(), shadowOf(ranking).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ranking.isFinishing());
	}

	/**
	 * Joins the username of each laid-out row with commas, for example "alice,bob,carol".
	 */
	private static String names(final HorizontalListView list) {
		final StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.append(i > 0 ? "," : "").append(((TextView) list.getChildAt(i).findViewById(R.id.username_id)).getText());
		}
		return out.toString();
	}
}
