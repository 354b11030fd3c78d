/*
 * Shows the loading screen while titleMode is set and afterwards delegates drawing to the shared
 * GameState. Key presses and releases become bits in game.keyState, which the game thread reads.
 * showNotify and hideNotify pause the game when the canvas loses and regains the screen. enterGame
 * leaves title mode and starts the game thread on the first call. game must be assigned before
 * enterGame or any play-mode key or paint reaches it.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * This is the main canvas for the ground pounder game.
 */
public class PlayCanvas extends FullCanvas {


	/**
	 * While true, paint shows the midlet's loading screen and keys only allow exiting.
	 */
	public boolean titleMode = true;
	/**
	 * Set by enterGame so the next showNotify resumes play instead of pausing it.
	 */
	public boolean transitioning = false;

	public GroundPounder midlet;

	public GameState game;

	/*********************************GAME CONTROL******************************/
	/**
	 * The game is running in its own thread; this sets up
	 * a new game for it.
	 */
	public final void newGame()
	{
		game.newGame();
	}
	
	public final void paint(Graphics g)
	{
		if (titleMode) midlet.paintLoading(g);
		else {
			game.render(g);
		}
	}


	public final void hideNotify() {
		midlet.signal(false);
		// Clearing keyState stops keys held at hide time from staying pressed, since their release
		// events may not arrive.
		if (game != null) game.keyState = 0;
	}

	public final void showNotify() {
		// A paused game that is redisplayed only clears transitioning. An unpaused one resumes
		// after a transition, is paused if still running, or gets OK if it has ended.
		if (titleMode || game.paused == false) {
			if (transitioning || titleMode)
				midlet.signal(true);
			else if (game.endState == 0) {
				midlet.commandAction(midlet.pauseCommand, this);
				return;
			} else {
				midlet.commandAction(midlet.okCommand, this);
				return;
			}
		}
		transitioning = false;
	}
	
	public final void keyPressed(int keyCode)
	{
		int gameAction;
		if (titleMode) {
			if (keyCode == -7 || keyCode == -5) { // softkey 2 or 3
				// In title mode, exiting is allowed only while loadProgress is below 10.
				if (midlet.loadProgress < 10) {
					midlet.commandAction(midlet.exitCommand, this);
				}
			}
			return;
		} 
		try {
			// Invalid key codes make getGameAction throw, and such keys are ignored.
			gameAction = getGameAction(keyCode);
		} catch (IllegalArgumentException iae) {
			return;
		}
		// Number-key cases override the mapped game action, and softkeys act at once without
		// touching keyState.
		switch (keyCode) {
		case -7: // softkey 2
			if (game.endState == 0 && !game.paused)
				midlet.commandAction(midlet.helpCommand, this);
			return;
		case -6: // softkey 1
			if (game.endState == 0) {
				if (game.paused) {
					midlet.commandAction(midlet.okCommand, this);
					game.paused = false;
				}
				else midlet.commandAction(midlet.pauseCommand, this);
			}
			else
				midlet.commandAction(midlet.okCommand, this);
			return;
		// Number keys map onto directions; 1, 3, 7 and 9 are diagonals.
		case 56:
			gameAction = Canvas.DOWN;
			break;
		case 50:
			gameAction = Canvas.UP;
			break;
		case 52:
			gameAction = Canvas.LEFT;
			break;
		case 54:
			gameAction = Canvas.RIGHT;
			break;
		case 55:
			gameAction = Canvas.GAME_D; // down-left
			break;
		case 49:
			gameAction = Canvas.GAME_A; // up-left
			break;
		case 57:
			gameAction = Canvas.GAME_C; // down-right
			break;
		case 51:
			gameAction = Canvas.GAME_B; // up-right
			break;
		case 42: // *
			game.keyState |= 0x80;
			// 0 matches no Canvas game action, so the next switch leaves keyState alone for star.
			gameAction = 0;
			break;
		case 53:
		case 35: // 5 and # fire
			gameAction = Canvas.FIRE;
			break;
		}
		// keyState bits: 1 left, 2 right, 4 up, 8 down, 0x80 star, 0x100 fire.
		switch (gameAction) {
		// Setting one direction clears its opposite, so up/down and left/right are never both set
		// by presses.
		case Canvas.UP: game.keyState |= 4; game.keyState &= ~8; break;
		case Canvas.LEFT: game.keyState |= 1; game.keyState &= ~2; break;
		case Canvas.RIGHT: game.keyState |= 2; game.keyState &= ~1; break;
		case Canvas.DOWN: game.keyState |= 8; game.keyState &= ~4; break;
		case Canvas.GAME_A:
			game.keyState |= 4 | 1; game.keyState &= ~(8 | 2);
			break;
		case Canvas.GAME_B:
			game.keyState |= 4 | 2; game.keyState &= ~(8 | 1);
			break;
		case Canvas.GAME_D:
			game.keyState |= 8 | 1; game.keyState &= ~(4 | 2);
			break;
		case Canvas.GAME_C:
			game.keyState |= 8 | 2; game.keyState &= ~(4 | 1);
			break;

		// Fire returns early, so it never advances the phase below.
		case Canvas.FIRE: game.keyState |= 0x100; return;
		}

		// While the game is running, a key press also moves the phase on.
		if ( game.endState != 0 )
			return;
		// Any direction or star press moves phase 15 to 17, resets values below -128 to -100
		// and clears values between -100 and 0; -500 and below are left alone.
		if ( (game.phase == 15) )
			game.phase = 17;
		else if (game.phase < 0 && game.phase > -500) {
			// For example, -200 becomes -100 and -50 becomes 0, while exactly -100 matches neither
			// test and is left unchanged.
			if (game.phase < -128) game.phase = -100; 
			else if (game.phase > -100) game.phase = 0;
		} 
					
	}

	public final void keyReleased(int keyCode)
	{
		int gameAction;
		if (titleMode) return;
		try {
			gameAction = getGameAction(keyCode);
		} catch (IllegalArgumentException iae) {
			return;
		}
		// Uses the same key mapping as keyPressed, so a release clears exactly the bits its press
		// set.
		switch (keyCode) {
		case 56: gameAction = Canvas.DOWN; break;
		case 50: gameAction = Canvas.UP; break;
		case 52: gameAction = Canvas.LEFT; break;
		case 54: gameAction = Canvas.RIGHT; break;
		case 55: gameAction = Canvas.GAME_D; break;
		case 49: gameAction = Canvas.GAME_A; break;
		case 57: gameAction = Canvas.GAME_C; break;
		case 51: gameAction = Canvas.GAME_B; break;
		case 42: game.keyState &= ~0x80; gameAction = 0; break;
		case 53: case 35: gameAction = Canvas.FIRE; break;
		}


		switch (gameAction) {
		case Canvas.UP: game.keyState &= ~4; break;
		case Canvas.LEFT: game.keyState &= ~1; break;
		case Canvas.RIGHT: game.keyState &= ~2; break;
		case Canvas.DOWN: game.keyState &= ~8; break;
		case Canvas.GAME_A:
			// Releasing a diagonal clears both of its bits, even if a straight key for one of them
			// is still held.
			game.keyState &= ~(4 | 1); break;
		case Canvas.GAME_B:
			game.keyState &= ~(4 | 2); break;
		case Canvas.GAME_D:
			game.keyState &= ~(8 | 1); break;
		case Canvas.GAME_C:
			game.keyState &= ~(8 | 2); break;
		case Canvas.FIRE: game.keyState &= ~0x100; break;
		}
	}

	public final void startLevel() {
		// levelReady and the signal are set before game.startLevel runs.
		game.levelReady = true;
		midlet.signal(true);
		game.startLevel();
	}

	public final void suspend() {
		// Suspending behaves the same as the canvas being hidden.
		hideNotify();
	}
	
	public final void enterGame() {
		transitioning = true;
		// Sets midlet state 0, shows this canvas and clears keys on every call.
		midlet.state = 0;
		midlet.display.setCurrent(this);
		midlet.signal(true);
		game.keyState = 0;
		// Only the first call from title mode starts a thread, so repeated calls never start a
		// second game loop. game.canvas is set before start so the thread can reach this canvas.
		if (titleMode) {
			game.canvas = this;
			game.levelReady = false;
			titleMode = false;
			Thread t = new Thread(game);
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		}
	}

	public PlayCanvas(GroundPounder midlet) {
		this.midlet = midlet;
	}

}
