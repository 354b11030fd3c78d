/*
 * Covers the high-score flow at the end of a game. A ranking score brings up the name form, a
 * blank name is refused, and a real name is entered, clears the score and reads back from a newly
 * built table. Cancel on the form drops a ranking score instead.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 6 and 7: the name entry after a ranking score, and the table kept in its record store. */
public class HighScoreTest extends Phone {

	@BeforeClass
	public static void startUp() {
		start();
	}

	@Test
	public void rankingScoreIsNamedAndKept() {
		newGame();
		game.score = 75;
		// With one life and no continues, the hit ends the game at once instead of offering a
		// continue.
		shootPlayer(10, 1, 0);
		waitFor(() -> game.endState == 1);
		press(LEFT_SOFT);
		waitFor(() -> current() == midlet.nameEntryForm);
		// statusFlags is findRank(score) + 1 with 0x10 added only for a won game, so 75 ranking at
		// index 1 after a loss gives 1 + 1 = 2.
		assertEquals(2, midlet.highScoreScreen.statusFlags);

		game.nameField.setString(" ");
		midlet.commandAction(midlet.okCommand, midlet.nameEntryForm);
		// State 11 is still the name form, so a name of only a space is not accepted.
		assertEquals(11, midlet.state);
		game.nameField.setString("Rex");
		midlet.commandAction(midlet.okCommand, midlet.nameEntryForm);
		waitFor(() -> current() == midlet.highScoreScreen && midlet.state == 5);
		assertEquals(0, game.score);
		press(LEFT_SOFT);
		waitFor(() -> current() == midlet.mainMenu);

		select("High Scores");
		waitFor(() -> current() == midlet.highScoreScreen && midlet.highScoreScreen.statusFlags == 0);
		HighScoreCanvas reopened = new HighScoreCanvas(midlet);
		assertEquals(75, reopened.scores[1]);
		// Names are stored padded with spaces, so "Rex" reads back as six characters.
		assertEquals("Rex   ", new String(reopened.names[1]));
		press(LEFT_SOFT);
		waitFor(() -> current() == midlet.mainMenu);
	}

	@Test
	public void cancelDropsTheScore() {
		game.score = 500;
		select("New Game");
		waitFor(() -> current() == midlet.nameEntryForm);
		midlet.commandAction(midlet.cancelCommand, midlet.nameEntryForm);
		waitFor(() -> current() == midlet.gameCanvas && midlet.state == 0);
		assertEquals(0, game.score);
		// The first entry stays below 500, so the cancelled score was never written.
		assertTrue(midlet.highScoreScreen.scores[0] < 500);
	}
}
