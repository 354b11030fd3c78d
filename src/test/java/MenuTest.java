/*
 * Walks the start menu on one MIDlet started for the whole class. It checks where loading ends,
 * moves the selection and scrolls help, and returns from About, from Load Game with nothing saved
 * and from Credits by the left soft key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 1, 2, 9, 10, 11 and 12 from the start menu. */
public class MenuTest extends Phone {

	@BeforeClass
	public static void startUp() {
		start();
	}

	@Test
	public void loadingEndsOnTheMainMenu() {
		// State 3 with the menu current is one of the two outcomes Phone.start accepts; the
		// low-memory outcome, state 13, would fail here.
		assertEquals(3, midlet.state);
		assertEquals(10, midlet.loadProgress);
		assertTrue(current() == midlet.mainMenu);
		// The seven items match the seven lines LosingTest expects of the start menu.
		assertEquals("New Game,Load Game,Help,High Scores,Credits,About,Exit",
			String.join(",", midlet.mainMenu.lines));
	}

	@Test
	public void menusMoveAndTextScrolls() {
		int first = midlet.mainMenu.selectedIndex;
		press(key(Canvas.DOWN));
		waitFor(() -> midlet.mainMenu.selectedIndex == first + 1);
		press(key(Canvas.UP));
		waitFor(() -> midlet.mainMenu.selectedIndex == first);

		select("Help");
		waitFor(() -> current() == midlet.helpScreen && midlet.state == 2);
		press(key(Canvas.DOWN));
		// One DOWN press moves help by one step.
		waitFor(() -> midlet.helpScreen.scrollOffset == 1);
		press(LEFT_SOFT);
		waitFor(() -> current() == midlet.mainMenu && midlet.state == 3);
	}

	@Test
	public void aboutReturnsWithOk() {
		select("About");
		waitFor(() -> current() == midlet.aboutScreen);
		press(LEFT_SOFT);
		waitFor(() -> current() == midlet.mainMenu);
	}

	@Test
	public void loadWithNothingSaved() {
		select("Load Game");
		waitFor(() -> current() == midlet.noSaveScreen && midlet.state == 15);
		press(LEFT_SOFT);
		waitFor(() -> current() == midlet.mainMenu);
	}

	@Test
	public void creditsOnTheGameCanvas() {
		select("Credits");
		// Credits are drawn on the game canvas with returnMode 1, and frame() sets paused while
		// returnMode is not 0.
		waitFor(() -> current() == midlet.gameCanvas && game.returnMode == 1 && game.paused);
		press(LEFT_SOFT);
		// Leaving credits must put returnMode back to 0 and clear paused, or the next game would
		// not run.
		waitFor(() -> current() == midlet.mainMenu && game.returnMode == 0 && !game.paused);
	}
}
