import static org.junit.Assert.fail;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet headless, once per JVM, and drives it as the phone does: key events go
 * through the display's event queue to the current screen.
 */
abstract class Phone {
	/**
	 * FIRE and STAR are the MIDP codes of the 5 and star keys.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, CENTRE = -5, FIRE = 53, STAR = 42;
	static GroundPounder midlet;
	static GameState game;
	static DisplayAccess display;

	interface Condition {
		boolean holds() throws Exception;
	}

	static GroundPounder start(String... options) {
		String[] args = new String[options.length + 2];
		System.arraycopy(options, 0, args, 0, options.length);
		// The system class loader gives the test and MIDlet the same classes, so the cast and
		// shared fields work.
		args[options.length] = "--usesystemclassloader";
		args[options.length + 1] = "GroundPounder";
		Headless.main(args);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof GroundPounder);
		midlet = (GroundPounder) MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		// Loading ends on the menu, or on the low-memory screen when a store can't be opened.
		waitFor(() -> midlet.state == 3 && current() == midlet.mainMenu
			|| midlet.state == 13 && current() == midlet.lowMemoryScreen);
		game = midlet.gameCanvas.game;
		return midlet;
	}

	static void waitFor(Condition condition) {
		// Gives up after 30 seconds, naming state, screen, phase and signal.
		long end = System.currentTimeMillis() + 30000;
		try {
			while (!condition.holds()) {
				if (System.currentTimeMillis() > end)
					fail("timed out in state " + midlet.state + " on " + current() + ", phase "
						+ (game == null ? "-" : "" + game.phase) + ", signalled " + midlet.signaled);
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// fail throws an Error, which passes this catch unchanged.
			throw new AssertionError(e);
		}
	}

	static Displayable current() {
		return midlet.display.getCurrent();
	}

	static int key(int gameAction) {
		// Codes come from the canvas's own mapping of game actions.
		return midlet.gameCanvas.getKeyCode(gameAction);
	}

	static void hold(int keyCode) {
		display.keyPressed(keyCode);
	}

	static void release(int keyCode) {
		display.keyReleased(keyCode);
	}

	static void press(int keyCode) {
		hold(keyCode);
		release(keyCode);
	}

	/** Moves the menu's selection onto the item and presses the joystick's centre. */
	static void select(String item) {
		MenuCanvas menu = midlet.mainMenu;
		waitFor(() -> current() == menu);
		int index = 0;
		while (!menu.lines[index].equals(item))
			index++;
		while (menu.selectedIndex != index) {
			int before = menu.selectedIndex;
			press(key(menu.selectedIndex < index ? Canvas.DOWN : Canvas.UP));
			// A press is only queued, so each step is awaited.
			waitFor(() -> menu.selectedIndex != before);
		}
		press(CENTRE);
	}

	/** New Game from the menu (pausing a game in play), with the intro skipped by a key. */
	static void newGame() {
		// A game in play is paused first, so the menu is current.
		if (current() == midlet.gameCanvas && game.endState == 0)
			press(LEFT_SOFT);
		select("New Game");
		// The intro: phase negative with the game not ended.
		waitFor(() -> current() == midlet.gameCanvas && game.phase < 0 && game.endState == 0);
		press(key(Canvas.LEFT));
		waitFor(() -> game.phase == 0);
	}

	/** Puts an enemy bullet on the player, who has the health, lives and continues given. */
	static void shootPlayer(int health, int lives, int continues) {
		// Locked so the loop runs no frame half-changed.
		synchronized (game) {
			game.player.health = health;
			game.lives = lives;
			game.continues = continues;
			for (int i = 0; i < game.missiles.length; i++) {
				if (game.missiles[i].state == 0xff) {
					// On the player, so it hits at its next update; with no free slot no bullet is
					// placed.
					game.missiles[i].reset(0x1100, game.player.x + 8, game.player.y - 10, 4, 4);
					return;
				}
			}
		}
	}
}
