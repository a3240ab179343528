/*
 * Tests walk from the lobby's missions button to the list of worlds and into a world's stages,
 * checking which cells are locked or passed. Progress comes from flags saved in UserPrefs before
 * the screens open, so the same server data gives different locks. cells() turns a grid into a
 * short code string, so one assertion checks the whole layout, and taps on locked cells must start
 * no activity.
 */
package raldafen.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;

import com.devsmart.android.ui.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import raldafen.com.util.UserPrefs;
import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MissionsTest {
	/**
	 * Signs in through Screens.lobby and taps the missions button, returning the worlds screen
	 * that this tap opened.
	 */
	private static WorldsActivity worlds(final String user, final String pass) {
		final Main_Activity main = Screens.lobby(user, pass);
		main.findViewById(R.id.main_nhiemvu_btn).performClick();
		return Screens.next(main);
	}

	/**
	 * Waits for all three world cells, opens the given one, and returns only once its stage grid
	 * holds at least one cell.
	 */
	private static Missions_Activity missions(final WorldsActivity worlds, final int world) {
		final HorizontalListView grid = worlds.findViewById(R.id.world_grid);
		assertTrue(Screens.waitFor(() -> grid.getChildCount() == 3));
		grid.performItemClick(grid.getChildAt(world), world, 0);
		final Missions_Activity missions = Screens.next(worlds);
		final GridView stages = missions.findViewById(R.id.mission_id);
		assertTrue(Screens.waitFor(() -> stages.getChildCount() > 0));
		return missions;
	}

	/** Per cell: o (open) or x (locked) by its lock image, and for a stage also p (passed) or n (not yet). */
	private static String cells(final View grid, final int lock, final int notPass) {
		// Locked cells add only 'x'. With notPass at 0, as for the worlds grid, open cells add
		// only 'o'. For stages, an open cell adds 'o' and then 'n' or 'p', so "oponx" means
		// passed, open but not passed, locked.
		final StringBuilder out = new StringBuilder();
		for (int i = 0; i < ((android.view.ViewGroup) grid).getChildCount(); i++) {
			final View cell = ((android.view.ViewGroup) grid).getChildAt(i);
			out.append(cell.findViewById(lock).getVisibility() == View.VISIBLE ? 'x' : 'o');
			if (notPass != 0 && cell.findViewById(lock).getVisibility() != View.VISIBLE)
				out.append(cell.findViewById(notPass).getVisibility() == View.VISIBLE ? 'n' : 'p');
		}
		return out.toString();
	}

	@Test
	public void worldsListThenOpenWorldListsItsStages() {
		Screens.server();
		final WorldsActivity worlds = worlds("alice", "alice123");
		final HorizontalListView grid = worlds.findViewById(R.id.world_grid);
		assertTrue(Screens.waitFor(() -> grid.getChildCount() == 3));
		assertEquals("TextViewPlus stage_baner_id: Missions\n", Screens.texts(worlds.findViewById(R.id.stage_baner_id)));
		assertEquals("TextViewPlus stage_name_id: Gold mine\nTextViewPlus textview1: Reward\nTextViewPlus stage_taget_id: +500\n"
				+ "TextViewPlus stage_name_id: Sea bed\nTextViewPlus stage_name_id: Deep cave\n", Screens.texts(grid));
		// Without saved flags only the first world is open.
		assertEquals("oxx", cells(grid, R.id.stage_lock, 0));
		// a locked world opens nothing
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		// Nothing was started, so tapping a locked world is ignored.
		assertNull(shadowOf(worlds).getNextStartedActivity());

		final Missions_Activity missions = missions(worlds, 0);
		assertEquals("w1", missions.worldId);
		// Opening a world must have asked the server for that world's stage list by its id.
		assertTrue(GameServer.start(Screens.PORT).received.contains("{\"operation\":\"getStageList\",\"wid\":\"w1\"}"));
		final GridView stages = missions.findViewById(R.id.mission_id);
		// Only the first stage is open and it is not passed yet; the other two are locked.
		assertEquals("onxx", cells(stages, R.id.miss_lock, R.id.notpass));
		assertEquals("TextViewPlus miss_text1: 0\nTextViewPlus miss_text2: 300$\n", Screens.texts(stages));
		// a locked stage opens nothing; home goes to the lobby
		stages.performItemClick(stages.getChildAt(1), 1, 0);
		assertNull(shadowOf(missions).getNextStartedActivity());
		missions.findViewById(R.id.homeImageView).performClick();
		final Main_Activity main = Screens.next(missions);
		// and home from the worlds too
		main.findViewById(R.id.main_nhiemvu_btn).performClick();
		final WorldsActivity again = Screens.next(main);
		again.findViewById(R.id.homeImageView).performClick();
		assertTrue(Screens.next(again) instanceof Main_Activity);
	}

	@Test
	public void savedFlagsOpenWorldsAndStagesInTurn() {
		Screens.server();
		// the first world finished, and its first stage
		UserPrefs.getInstance().markFlag("w1");
		UserPrefs.getInstance().saveFlag("w1", "w1s1");
		final WorldsActivity worlds = worlds("carol", "carol123");
		assertTrue(Screens.waitFor(() -> ((HorizontalListView) worlds.findViewById(R.id.world_grid)).getChildCount() == 3));
		assertEquals("oox", cells(worlds.findViewById(R.id.world_grid), R.id.stage_lock, 0));
		final Missions_Activity missions = missions(worlds, 0);
		assertEquals("oponx", cells(missions.findViewById(R.id.mission_id), R.id.miss_lock, R.id.notpass));
		// back: missions to worlds to the lobby
		missions.onBackPressed();
		final WorldsActivity back = Screens.next(missions);
		final Missions_Activity second = missions(back, 1);
		assertEquals("w2", second.worldId);
		// The second world's stages start with only the first open, since no flag is saved for it.
		assertEquals("onx", cells(second.findViewById(R.id.mission_id), R.id.miss_lock, R.id.notpass));
		// Back from the worlds screen leads to the lobby.
		back.onBackPressed();
		assertTrue(Screens.next(back) instanceof Main_Activity);
	}
}
