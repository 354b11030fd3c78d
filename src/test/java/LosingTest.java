/*
 * Plays out losing. With lives left, a death costs a life and refills health; the last life ends
 * the game when no continues remain. With continues left, the offer appears, and a key restarts
 * the same mission with three lives and full health.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 5: lives, the continue offer, GAME OVER. */
public class LosingTest extends Phone {

	@BeforeClass
	public static void startUp() {
		start();
	}

	@Test
	public void lastLifeLostWithNoContinueEndsTheGame() {
		newGame();
		shootPlayer(10, 2, 0);
		waitFor(() -> game.lives == 1 && game.phase < 0);
		// loseLife refills health whenever a life remains.
		assertEquals(100, game.player.health);
		// A key ends the LIFE LOST message early, as it does the mission intro in Phone.newGame.
		press(key(Canvas.LEFT));
		waitFor(() -> game.phase == 0);

		shootPlayer(10, 1, 0);
		waitFor(() -> game.endState == 1 && game.phase == -500);
		press(LEFT_SOFT);
		waitFor(() -> current() == midlet.mainMenu && midlet.state == 3);
		// Seven lines mark the start menu; the in-game menu has eight.
		assertEquals(7, midlet.mainMenu.lineCount);
	}

	@Test
	public void continueOfferTakenByAKey() {
		newGame();
		synchronized (game) {
			game.mission = 2;
			game.startLevel();
		}
		press(key(Canvas.LEFT));
		waitFor(() -> game.phase == 0);
		shootPlayer(10, 1, 2);
		waitFor(() -> game.phase == 15);
		press(key(Canvas.UP));
		// phase is negative again because startLevel shows the mission message.
		waitFor(() -> game.lives == 3 && game.phase < 0);
		assertEquals(1, game.continues);
		assertEquals(2, game.mission);
		assertEquals(100, game.player.health);
	}
}
