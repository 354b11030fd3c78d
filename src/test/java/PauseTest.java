/*
 * Exercises what can be done from a game in progress: pausing and resuming by Continue or the
 * right soft key, being hidden by another screen, Credits and Help from play, and saving then
 * loading. inGameMenu and playing are the two waits that most steps alternate between.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 8, 9 and 10 from a game in progress. */
public class PauseTest extends Phone {

	@BeforeClass
	public static void startUp() {
		start();
		newGame();
	}

	static void inGameMenu() {
		// Eight lines tell the in-game menu from the seven-line start menu.
		waitFor(() -> current() == midlet.mainMenu && midlet.mainMenu.lineCount == 8);
	}

	static void playing() {
		// signaled true means run() passes awaitSignal and frames are being played.
		waitFor(() -> current() == midlet.gameCanvas && midlet.state == 0 && midlet.signaled);
	}

	@Test
	public void pauseThenContinueOrBack() {
		press(LEFT_SOFT);
		inGameMenu();
		select("Continue");
		playing();
		press(LEFT_SOFT);
		inGameMenu();
		press(RIGHT_SOFT);
		playing();

		// The phone hides the game behind a screen of its own, then brings it back.
		display.setCurrent(new Form("Incoming call"));
		// Hiding the canvas clears the signal, so the loop stops at awaitSignal.
		waitFor(() -> !midlet.signaled);
		display.setCurrent(midlet.gameCanvas);
		// On its return the game shows the in-game menu rather than resuming play.
		inGameMenu();
		select("Continue");
		playing();
	}

	@Test
	public void creditsFromPlayThenContinue() {
		press(LEFT_SOFT);
		inGameMenu();
		select("Credits");
		waitFor(() -> current() == midlet.gameCanvas && game.paused);
		press(LEFT_SOFT);
		inGameMenu();
		select("Continue");
		playing();
		assertEquals(0, game.returnMode);
		assertTrue(!game.paused);
	}

	@Test
	public void helpFromPlay() {
		press(RIGHT_SOFT);
		waitFor(() -> current() == midlet.helpScreen && midlet.helpScreen.fromGame == 1);
		press(LEFT_SOFT);
		playing();
	}

	@Test
	public void saveThenLoad() {
		// Holding the game's lock keeps these writes from landing in the middle of a frame, which
		// runs under the same lock.
		synchronized (game) {
			game.score = 120;
			game.grenades = 1;
		}
		press(LEFT_SOFT);
		inGameMenu();
		select("Save Game");
		waitFor(() -> current() == midlet.gameSavedScreen && midlet.gameSavedScreen.lines[1].trim().equals("GAME SAVED"));
		press(LEFT_SOFT);
		playing();
		synchronized (game) {
			game.score = 0;
			game.mission = 3;
			game.lives = 1;
			game.grenades = 0;
		}
		press(LEFT_SOFT);
		inGameMenu();
		select("Load Game");
		playing();
		// Loading overwrites the later changes with the saved record: mission 1, score 120, lives
		// 3 and grenades 1.
		assertEquals(1, game.mission);
		assertEquals(120, game.score);
		assertEquals(3, game.lives);
		assertEquals(1, game.grenades);
		// Continues are not part of the saved record.
		assertEquals(0, game.continues);
		// startLevel runs on load, so the mission message shows first.
		assertTrue(game.phase < 0);
	}
}
