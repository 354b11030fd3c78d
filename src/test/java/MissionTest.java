import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 4, the missions and their targets, and the champion's table that the fifth brings. */
public class MissionTest extends Phone {

	@BeforeClass
	public static void startUp() {
		start();
		newGame();
	}

	/** Stands the player below the target and shoots until it falls. */
	static void bringDownTarget() {
		synchronized (game) {
			// Two bullets of 10 bring it down.
			game.target.health = 20;
			game.player.x = game.target.x;
			// The highest the player may stand.
			game.player.y = game.fieldHeight - 70;
			// The view at the field's top, so the target is on screen.
			game.viewport.y = game.fieldHeight;
			game.player.health = 100;
		}
		hold(FIRE);
		waitFor(() -> game.target.health <= 0 && game.phase != 0);
		release(FIRE);
	}

	@Test
	public void targetsCompleteMissionsAndTheFifthWins() {
		int lives = game.lives;
		bringDownTarget();
		assertEquals(lives + 2, game.lives);
		// 100 times mission 1.
		assertEquals(100, game.score);
		press(key(Canvas.LEFT));
		waitFor(() -> game.mission == 2 && game.phase < 0);
		assertEquals(GameState.TOWER, game.target.frame);
		// 100 plus 50 times mission 2.
		assertEquals(200, game.target.health);

		synchronized (game) {
			// Straight to the last mission.
			game.mission = 5;
			game.startLevel();
		}
		press(key(Canvas.LEFT));
		waitFor(() -> game.phase == 0);
		bringDownTarget();
		assertEquals(2, game.endState);
		assertEquals(-500, game.phase);

		// OK brings the name form with the champion's header, then the table blinks it. The form is
		// answered once the phone has hidden the canvas, as a soft key would be.
		press(LEFT_SOFT);
		waitFor(() -> current() == midlet.nameEntryForm && midlet.state == 11 && !midlet.signaled);
		// Rank 0 plus one, and 0x10 for the win.
		assertEquals(0x11, midlet.highScoreScreen.statusFlags);
		game.nameField.setString("Hero");
		midlet.commandAction(midlet.okCommand, midlet.nameEntryForm);
		waitFor(() -> current() == midlet.highScoreScreen && game.returnMode == -1);
		assertEquals("Hero  ", new String(midlet.highScoreScreen.names[0]));
		// The header blinks by 0x20, toggled every 8 frames.
		waitFor(() -> (midlet.highScoreScreen.statusFlags & 0x20) != 0);
		waitFor(() -> (midlet.highScoreScreen.statusFlags & 0x20) == 0);
		press(LEFT_SOFT);
		waitFor(() -> current() == midlet.mainMenu && game.returnMode == 0);
	}
}
