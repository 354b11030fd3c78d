import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 14: record stores that can't be opened end loading on the low-memory screen. */
public class LowMemoryTest extends Phone {

	@Test
	public void lowMemoryScreenThenExit() {
		// File record stores under a home that is a plain file can't be created.
		System.setProperty("user.home", "/dev/null");
		// File record stores under a home they can't be created in.
		start("--rms", "file");
		waitFor(() -> midlet.state == 13 && current() == midlet.lowMemoryScreen);
		// Either store may be the one that failed.
		assertTrue(!game.hasSave || midlet.highScoreScreen.storeError);
		press(LEFT_SOFT);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
