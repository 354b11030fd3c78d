/*
 * Drives the Exit path from a game in progress: the in-game menu's Exit asks whether to save, yes
 * saves the game, and the right soft key then ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 13: Exit from the in-game menu asks to save, and each exit is counted. */
public class ExitTest extends Phone {

	@Test
	public void exitAsksToSaveThenExits() {
		start();
		newGame();
		press(LEFT_SOFT);
		select("Exit");
		waitFor(() -> current() == midlet.gameSavedScreen && midlet.state == 33);
		// Joining the lines and dropping spaces lets the check pass however the question is split
		// or padded across lines.
		assertEquals("Doyouwanttosavethegame?", String.join("", midlet.gameSavedScreen.lines).replace(" ", ""));
		midlet.commandAction(midlet.yesCommand, midlet.gameSavedScreen);
		assertTrue(game.savedGame);
		assertEquals("GAME SAVED", midlet.gameSavedScreen.lines[1].trim());
		press(RIGHT_SOFT);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
		// The count is read from a newly built HighScoreCanvas, not from the screen the MIDlet
		// already holds.
		assertEquals(1, new HighScoreCanvas(midlet).lastValue);
	}
}
