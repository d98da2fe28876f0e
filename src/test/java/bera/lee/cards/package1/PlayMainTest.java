/*
 * Plays level boards opened from the launcher's list and checks the timer, card flipping, the
 * end-of-level dialog and the stored progress. Boards are read by walking the window's views down
 * to the first TableLayout, whose rows hold BeraCard views in order. Time is moved by idling
 * Robolectric's main looper, so timer ticks, flip-back delays and dialogs appear only when a test
 * calls idle. The clear helper turns up every pair and returns the dialog shown afterwards, which
 * press then answers.
 */
package bera.lee.cards.package1;

import static bera.lee.cards.package1.MainTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** A level opened from the launcher's list and played by touching its cards. */
@RunWith(RobolectricTestRunner.class)
public class PlayMainTest {

	@Before
	public void setUp() {
		// Main's statics are reset here too, since these tests launch the same activity.
		resetStatics();
	}

	static TableLayout table(View view) {
		// The search is depth first and returns the first TableLayout found, or null if there is
		// none.
		if (view instanceof TableLayout)
			return (TableLayout) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TableLayout found = table(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	static List<BeraCard> cards(PlayMain play) {
		List<BeraCard> cards = new ArrayList<BeraCard>();
		TableLayout table = table(play.getWindow().getDecorView());
		// Cards are collected row by row, left to right, so list position matches board position.
		for (int r = 0; r < table.getChildCount(); r++)
			for (int c = 0; c < ((TableRow) table.getChildAt(r)).getChildCount(); c++)
				cards.add((BeraCard) ((TableRow) table.getChildAt(r)).getChildAt(c));
		return cards;
	}

	static String text(PlayMain play, int id) {
		return ((TextView) play.findViewById(id)).getText().toString();
	}

	static void idle(long millis) {
		// Advancing the looper's clock runs every task posted for that span, so idle(0) runs only
		// what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Turns up every pair, the last one {@code millis} after the first. */
	static AlertDialog clear(PlayMain play, long millis) {
		Map<String, BeraCard> waiting = new HashMap<String, BeraCard>();
		List<BeraCard> order = new ArrayList<BeraCard>();
		for (BeraCard card : cards(play)) {
			// Cards are matched in order of appearance: for faces A, B, A, B the touch order
			// becomes the cards at 0, 2, 1, 3, and a face shown four times yields two pairs.
			BeraCard partner = waiting.remove(card.getCard_value());
			if (partner == null)
				waiting.put(card.getCard_value(), card);
			else {
				order.add(partner);
				order.add(card);
			}
		}
		for (int i = 0; i < order.size(); i++) {
			if (i == order.size() - 1)
				idle(millis);
			touch(order.get(i));
		}
		// The end-of-level dialog is shown from posted work, so pending tasks run before it is
		// fetched.
		idle(0);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// The button's handling may post work, such as restarting or leaving the level, which runs
		// before the test continues.
		idle(0);
	}

	static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	static void assertBoard(PlayMain play, int rows, int columns) {
		TableLayout table = table(play.getWindow().getDecorView());
		assertEquals(rows, table.getChildCount());
		for (int r = 0; r < rows; r++)
			assertEquals(columns, ((TableRow) table.getChildAt(r)).getChildCount());
		Map<String, Integer> faces = new HashMap<String, Integer>();
		for (BeraCard card : cards(play)) {
			// A state of 0 is a face-down card; each face must also appear an even number of times
			// so every card has a partner.
			assertEquals(0, card.getCard_state());
			faces.merge(card.getCard_value(), 1, Integer::sum);
		}
		for (int count : faces.values())
			assertEquals(0, count % 2);
	}

	@Test
	public void rowOpensTheLevelFaceDown() throws Exception {
		PlayMain play = openLevel(launch().get(), 0).get();
		assertEquals("level:1", text(play, R.id.level));
		assertEquals("Ready", text(play, R.id.timer));
		assertNotNull(play.findViewById(R.id.fl).getBackground());
		assertBoard(play, 4, 3);
	}

	@Test
	public void playTimesPairsAndTurnsBackWrongOnes() throws Exception {
		PlayMain play = openLevel(launch().get(), 0).get();
		List<BeraCard> cards = cards(play);
		BeraCard first = cards.get(0), match = null, wrong = null, other = null;
		// match shares first's face, wrong is the first card with another face, and other ends up
		// as the last card whose face differs from both.
		for (BeraCard card : cards.subList(1, cards.size())) {
			if (card.getCard_value().equals(first.getCard_value()))
				match = card;
			else if (wrong == null)
				wrong = card;
			else if (!card.getCard_value().equals(wrong.getCard_value()))
				other = card;
		}
		touch(first);
		idle(0);
		// The timer shows 0 seconds right after the first touch and advances with each second
		// idled.
		assertEquals("Time:0s", text(play, R.id.timer));
		idle(1000);
		assertEquals("Time:1s", text(play, R.id.timer));

		touch(wrong);
		idle(0);
		assertEquals(1, wrong.getCard_state());
		touch(other);
		// A third card touched while two unmatched cards are up does not turn over.
		assertEquals(0, other.getCard_state());
		// After the 500 ms card time the two unmatched cards turn back face down.
		idle(500);
		assertEquals(0, first.getCard_state());
		assertEquals(0, wrong.getCard_state());

		touch(first);
		touch(match);
		idle(1000);
		// A matched pair stays face up even after a full second.
		assertEquals(1, first.getCard_state());
		assertEquals(1, match.getCard_state());
	}

	@Test
	public void clearedInTimeUnlocksTheNextLevel() throws Exception {
		ActivityController<Main> main = launch();
		PlayMain play = openLevel(main.get(), 0).get();
		AlertDialog dialog = clear(play, 2000);
		assertEquals("mission clear", title(dialog));
		// Clearing in 2 seconds, well under level 1's 60-second record, counts as a clear.
		assertEquals("Mission time: 60.000 s\nYour time: 2.000 s", shadowOf(dialog).getMessage().toString());
		assertEquals("2", storedLevel(play));
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(play.isFinishing());
		// Pausing and resuming Main makes it rebuild the list from the stored level, which now
		// includes level 2.
		main.pause().resume();
		assertEquals(List.of("Level 1", "Level 2"), listedLevels(main.get()));

		Main again = launch().get();
		assertEquals(List.of("Level 1", "Level 2"), listedLevels(again));
		play = openLevel(again, 0).get();
		// The positive button on a clear moves straight on to the next level, whose 16 cards form
		// 4 rows of 4.
		press(clear(play, 0), DialogInterface.BUTTON_POSITIVE);
		assertEquals("level:2", text(play, R.id.level));
		assertBoard(play, 4, 4);
	}

	@Test
	public void tooSlowFailsAndRestarts() throws Exception {
		PlayMain play = openLevel(launch().get(), 0).get();
		// Taking 61 seconds, one more than the record, makes the level a failure and leaves the
		// stored level at 1.
		AlertDialog dialog = clear(play, 61000);
		assertEquals("mission failure", title(dialog));
		assertEquals("Mission time: 60.000 s\nYour time: 61.000 s", shadowOf(dialog).getMessage().toString());
		assertEquals("1", storedLevel(play));
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// Restarting resets the timer and deals a new face-down 4-by-3 board.
		assertEquals("Ready", text(play, R.id.timer));
		assertBoard(play, 4, 3);
	}

	@Test
	public void lastLevelClearedIsAllClear() throws Exception {
		Main main = launch().get();
		// Storing 8 before the second launch lists all eight levels, so row index 7 opens level 8.
		new DbAdapter(main).open().updateValue(main.getString(R.string.cardsid), "8");
		main = launch().get();
		PlayMain play = openLevel(main, 7).get();
		assertEquals("level:8", text(play, R.id.level));
		assertBoard(play, 8, 6); // 48 cards lay out 8 rows of 6
		assertEquals("all mission clear", title(clear(play, 1000)));
		// Clearing the last level leaves the stored level at 8, since no level follows it.
		assertEquals("8", storedLevel(play));
	}
}
