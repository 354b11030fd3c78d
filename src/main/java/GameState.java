import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * The game itself: five missions up a scrolling field, each ending at its target, played by the
 * loop in run(). World y grows upward from the bottom of the field; viewport.y is the world y of
 * the screen's top edge, so screen y is viewport.y minus world y.
 */
public class GameState implements Runnable {

	// Actor types, frame & 0xff. 0-8 are frames of the sprite sheet; the others are drawn here.
	static final int PLAYER = 0, JEEP = 1, GUNNER = 2, BOMBARDIER = 3, MEDIC = 4, TOWER = 5, TANK = 8;
	static final int GRENADES = 0x11, HEALTH_PACK = 0x1a, FALLEN = 0x1b, GONE = 0xff;
	/**
	 * Indexed by mission - 1, so its length is the number of missions; the last target's fall wins
	 * the game.
	 */
	static final int[] TARGETS = {JEEP, TOWER, TANK, TOWER, TANK};

	/** Cell of the explosion image for each grenade state: flight cells, then the blast. */
	public static final int[] explosionFrames = {0, 0, 1, 1, 2, 2, 0, 0, 1, 1, 2, 2, 0, 0, 1, 1, 2, 2, 3, 4, 5};

	public final GroundPounder midlet;
	public PlayCanvas canvas;
	/**
	 * Written by the setup thread and read by others; volatile makes the fields set before it
	 * visible with it.
	 */
	public volatile boolean ready;
	public boolean hasSave;
	public boolean levelReady;

	/** 1 left, 2 right, 4 up, 8 down, 0x80 star, 0x100 fire. */
	public int keyState;

	/**
	 * 0 play. Negative: a message counted up to 0 one a frame; -500 and below stay until OK.
	 * 15: the continue offer; 17: continuing.
	 */
	public int phase;

	/** 0 in progress, 1 lost, 2 won. */
	public int endState;
	public boolean paused;

	/** 0 play, 1 credits on the canvas, -1 the high score table blinking its header. */
	public int returnMode;
	public int continues;
	public int score;
	public boolean canLoad;
	public boolean savedGame;
	public TextField nameField;

	public Enemy player;
	public boolean playerHit;
	public Enemy[] enemies;
	public int enemyCount;
	public boolean damageDisabled;
	public Sprite viewport;
	public int fieldHeight;
	public int explosionFrame;
	public Image bulletImage;
	public Image explosionImage;

	int mission = 1;
	int lives;
	int grenades;
	Enemy target;
	Sprite[] obstacles;
	int obstacleCount;
	Missile[] missiles;
	int aimX, aimY;
	int countdown;
	int frameCount;
	String message;
	RecordStore saveStore;

	/**
	 * Keeps the MIDlet and loads the game's resources on a thread of its own; ready is set last.
	 */
	public GameState(GroundPounder midlet) {
		this.midlet = midlet;
		new Thread() {
			public void run() {
				setup();
			}
		}.start();
	}

	private void setup() {
		try {
			Sprite.spriteSheet = Image.createImage("/sprites.png");
			bulletImage = Image.createImage("/bullet.png");
			explosionImage = Image.createImage("/explosion.png");
		} catch (IOException e) {
		}
		nameField = new TextField("Your name:", "", HighScoreCanvas.nameLength, TextField.ANY);
		missiles = new Missile[24];
		for (int i = 0; i < missiles.length; i++)
			missiles[i] = new Missile(this);
		// Room to spare: mission 5 has 19 rows of at most three soldiers, 57 actors plus the
		// target.
		enemies = new Enemy[80];
		obstacles = new Sprite[32];
		player = new Enemy(PLAYER, 0, 0, 20, 24, 100);
		// The 176 by 150 field area; y starts at 150, so the screen's bottom edge is world y 0.
		viewport = new Sprite(0, 0, 150, 176, 150);
		try {
			// Created if missing, so hasSave means only that the store opened, not that a game is
			// saved.
			saveStore = RecordStore.openRecordStore("SavedGame", true);
			hasSave = true;
		} catch (Exception e) {
		}
		ready = true;
	}

	/*********************************GAME CONTROL******************************/

	/** Sets up a new game at the first mission. */
	public synchronized void newGame() {
		mission = 1;
		score = 0;
		lives = 3;
		player.health = 100;
		grenades = 3;
		endState = 0;
		canLoad = true;
		startLevel();
	}

	/**
	 * Lays out the current mission from its number alone, so a loaded game gets the same field:
	 * rows of soldiers, obstacles and grenade pickups, then the target at the top.
	 */
	public synchronized void startLevel() {
		// Seeded with the mission: the draws below must keep their order, or a loaded game gets a
		// different field.
		Random random = new Random(mission);
		// Mission 1 gives 800, mission 5 gives 1600.
		fieldHeight = 600 + mission * 200;
		enemyCount = 0;
		obstacleCount = 0;
		int row = 0;
		// Mission 1 has rows at y 220 to 640, seven in all; every fourth row holds a grenade
		// pickup.
		for (int y = 220; y < fieldHeight - 100; y += 70, row++) {
			if (row % 4 == 3) {
				add(GRENADES, random.nextInt(166), y, 10, 10, 0);
			} else if (random.nextInt(3) == 0) {
				obstacles[obstacleCount++] = new Sprite(0, random.nextInt(120), y,
					30 + random.nextInt(30), 20 + random.nextInt(10));
			} else {
				// One or two soldiers a row, up to three from mission 3.
				for (int n = random.nextInt(mission > 2 ? 3 : 2); n >= 0; n--)
					add(GUNNER + random.nextInt(3), random.nextInt(156), y, 20, 24, 20);
			}
		}
		int type = TARGETS[mission - 1];
		int width = Sprite.frameOffsets[type + 1] - Sprite.frameOffsets[type];
		// Centred, and above fieldHeight - 70, the highest the player may stand. Health is 150 on
		// mission 1, 200 on mission 2.
		target = add(type, (176 - width) / 2, fieldHeight - 10, width, 40, targetHealth());

		// Frees every missile so no shot from the last field carries over.
		for (int i = 0; i < missiles.length; i++)
			missiles[i].state = 0xff;
		player.x = 78;
		player.y = 40;
		player.damageFlags = 0;
		viewport.y = 150;
		aimX = 0;
		aimY = 8;
		// Drops a pending star press so no grenade is thrown on arrival.
		keyState &= ~0x80;
		message = "MISSION " + mission + "\nDestroy the "
			+ (type == JEEP ? "jeep!" : type == TOWER ? "tower!" : "tank!");
		// The intro counts 60 frames; damage stays off until play() first runs.
		phase = -60;
		damageDisabled = true;
		levelReady = true;
	}

	private Enemy add(int type, int x, int y, int w, int h, int health) {
		return enemies[enemyCount++] = new Enemy(type, x, y, w, h, health);
	}

	private int targetHealth() {
		return 100 + 50 * mission;
	}

	/**
	 * The game loop. It halts whenever the MIDlet is signalled false (paused, or another screen
	 * shown), and otherwise plays a frame and repaints the canvas.
	 */
	public void run() {
		while (true) {
			// Blocks outside the lock, so other threads can change the game while the loop is
			// halted.
			midlet.awaitSignal(0);
			boolean finished;
			synchronized (this) {
				finished = frame();
			}
			if (finished)
				finish();
			canvas.repaint();
			canvas.serviceRepaints();
			try {
				// 40 ms a frame, about 25 a second; the continue offer's 125 frames are five
				// seconds.
				Thread.sleep(40);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * One frame. Returns true when the count after OK at the end of a game reaches 0.
	 */
	private boolean frame() {
		frameCount++;
		explosionFrame = 0;
		if (returnMode < 0) {
			// Only the high score header blinks, toggled every 8 frames; nothing else moves.
			if ((frameCount & 7) == 0) {
				midlet.highScoreScreen.statusFlags ^= 0x20;
				midlet.highScoreScreen.repaint();
			}
			return false;
		}
		if (!levelReady)
			startLevel();
		// Credits are on the canvas: the field stays still and is marked paused.
		if (returnMode != 0) {
			paused = true;
			return false;
		}
		if (phase == 15) {
			if (--countdown <= 0)
				end(1, "GAME OVER");
			return false;
		}
		if (phase == 17) {
			// A continue restarts the same mission with 3 lives and full health; the score is
			// kept.
			continues--;
			lives = 3;
			player.health = 100;
			startLevel();
			return false;
		}
		if (phase < 0)
			return phase > -500 && ++phase == 0 && endState != 0;
		if (endState != 0)
			return false;
		// Reached only once the MISSION COMPLETE count is over, since negative phases return
		// first.
		if (target.frame == FALLEN) {
			mission++;
			startLevel();
			return false;
		}
		play();
		return false;
	}

	private void play() {
		damageDisabled = false;
		savedGame = false;

		// World y grows upward, so up is +2; opposite keys cancel.
		int dx = ((keyState & 2) != 0 ? 2 : 0) - ((keyState & 1) != 0 ? 2 : 0);
		int dy = ((keyState & 4) != 0 ? 2 : 0) - ((keyState & 8) != 0 ? 2 : 0);
		if (dx != 0 || dy != 0) {
			// The aim keeps the last direction moved, 8 a step; it starts straight up.
			aimX = dx * 4;
			aimY = dy * 4;
		}
		// Each axis moves on its own, so the player slides along an obstacle.
		player.x += dx;
		if (player.x < 0 || player.x + player.width > 176 || isBlocked(player))
			player.x -= dx;
		player.y += dy;
		// The player may not drop below the screen's bottom edge (viewport.y - 150) nor come
		// within 70 of the field's top.
		if (player.y - player.height < viewport.y - 150 || player.y > fieldHeight - 70
			|| isBlocked(player))
			player.y -= dy;
		// The view scrolls up only, keeping 100 above the player: player.y 60 puts viewport.y at
		// 160.
		if (viewport.y < player.y + 100)
			viewport.y = Math.min(player.y + 100, fieldHeight);

		// player.timer is the gun's reload delay.
		if (player.timer > 0)
			player.timer--;
		else if ((keyState & 0x100) != 0) {
			// x + 8 centres the 4-wide bullet on the 20-wide player.
			launch(0x100, player.x + 8, player.y - 10, 4, 4, aimX, aimY);
			player.timer = 6;
		}
		if ((keyState & 0x80) != 0) {
			// The star is used up per press even with no grenades, so holding it throws one.
			keyState &= ~0x80;
			if (grenades > 0) {
				grenades--;
				launch(0x8000, player.x + 5, player.y - 7, 10, 10, aimX / 2, aimY / 2);
			}
		}

		for (int i = 0; i < enemyCount; i++) {
			Enemy e = enemies[i];
			int type = e.frame & 0xff;
			if (type == GRENADES || type == HEALTH_PACK) {
				if (e.overlaps(player)) {
					if (type == GRENADES)
						grenades++;
					else
						player.health = Math.min(100, player.health + 10);
					e.frame = GONE;
				}
			} else if (type <= TANK && e.health <= 0) {
				kill(e, type);
			} else if (type >= GUNNER && type <= MEDIC && e.overlaps(viewport)) {
				act(e, type);
			}
		}

		for (int i = 0; i < missiles.length; i++)
			if (missiles[i].state != 0xff)
				missiles[i].update();

		// player.counter times the flashing after a hit.
		if (player.damageFlags != 0 && ++player.counter > 8) {
			player.damageFlags = 0;
			player.counter = 0;
		}
		if (playerHit) {
			playerHit = false;
			// Checked once after all missiles moved, so several hits in one frame cost one life.
			if (player.health <= 0)
				loseLife();
		}
	}

	/** A soldier on screen patrols, and gunners shoot and bombardiers throw at the player. */
	private void act(Enemy e, int type) {
		e.timer++;
		// Walks one way for 32 frames, then back.
		e.x += ((e.timer >> 5) & 1) == 0 ? 1 : -1;
		e.x = Math.max(0, Math.min(176 - e.width, e.x));
		int dx = player.x - e.x;
		int dy = player.y - e.y;
		if (type == GUNNER && e.timer % 30 == 15) {
			// The longer axis gets about 4 a step: dx 40, dy -10 gives n 11 and velocity (3, 0).
			int n = Math.max(Math.abs(dx), Math.abs(dy)) / 4 + 1;
			launch(0x1100, e.x + 8, e.y - 10, 4, 4, dx / n, dy / n);
		} else if (type == BOMBARDIER && e.timer % 60 == 30) {
			// 17 steps of flight land the grenade where the player stands now.
			launch(0x8000, e.x + 5, e.y - 7, 10, 10, dx / 17, dy / 17);
		}
	}

	private void kill(Enemy e, int type) {
		if (e != target) {
			score += type == BOMBARDIER ? 20 : 10;
			e.frame = type == MEDIC ? HEALTH_PACK : FALLEN;
			return;
		}
		score += 100 * mission;
		lives += 2;
		e.frame = FALLEN;
		if (mission == TARGETS.length) {
			end(2, "MEDAL OF VALOR\nYou have won!");
		} else {
			message = "MISSION COMPLETE\n2 lives awarded";
			// 80 frames of message, then frame() sees the fallen target and starts the next
			// mission.
			phase = -80;
			damageDisabled = true;
		}
	}

	private void loseLife() {
		if (--lives > 0) {
			player.health = 100;
			message = "LIFE LOST";
			phase = -40;
		} else if (continues > 0) {
			// 125 frames; the offer shows countdown / 25 + 1, from 5 down to 1.
			countdown = 125;
			phase = 15;
		} else {
			end(1, "GAME OVER");
		}
	}

	private void end(int state, String text) {
		endState = state;
		message = text;
		// -500 holds the message until OK.
		phase = -500;
		canLoad = false;
	}

	/** After GAME OVER or the medal: the name form when the score ranks, else the menu. */
	private void finish() {
		midlet.resetMainMenu();
		if (midlet.highScoreScreen.findRank(score) >= 0) {
			showConfirm();
		} else {
			midlet.state = 3;
			midlet.display.setCurrent(midlet.mainMenu);
		}
	}

	private void launch(int type, int x, int y, int w, int h, int vx, int vy) {
		for (int i = 0; i < missiles.length; i++) {
			Missile m = missiles[i];
			if (m.state == 0xff) {
				// The first free slot (state 0xff) is used; with all 24 in flight the shot is
				// dropped.
				m.reset(type, x, y, w, h);
				m.velocityX = vx;
				m.velocityY = vy;
				// A blast walks the actors down from the top one.
				m.counter = enemyCount - 1;
				return;
			}
		}
	}

	/** The first soldier or target that overlaps the sprite; pickups and the fallen are passed. */
	public Enemy findCollision(Sprite s) {
		for (int i = 0; i < enemyCount; i++)
			if ((enemies[i].frame & 0xff) <= TANK && enemies[i].overlaps(s))
				return enemies[i];
		return null;
	}

	public boolean isBlocked(Sprite s) {
		for (int i = 0; i < obstacleCount; i++)
			if (obstacles[i].overlaps(s))
				return true;
		return false;
	}

	/**
	 * Shows the name form for a score that ranks, with the rank the table will announce.
	 */
	public void showConfirm() {
		if (midlet.nameEntryForm.size() == 0)
			midlet.nameEntryForm.append(nameField);
		nameField.setString(midlet.highScoreScreen.getLastName());
		// Rank plus one, with 0x10 for a win: second place gives 2, a winning first place 0x11.
		midlet.highScoreScreen.statusFlags = (midlet.highScoreScreen.findRank(score) + 1)
			| (endState == 2 ? 0x10 : 0);
		midlet.state = 11;
		midlet.display.setCurrent(midlet.nameEntryForm);
	}

	/***************************** saved game *********************/

	public synchronized boolean saveGame() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			// loadSavedGame reads these five in this order.
			out.writeInt(mission);
			out.writeInt(score);
			out.writeInt(lives);
			out.writeInt(player.health);
			out.writeInt(grenades);
			byte[] data = bytes.toByteArray();
			// Only record 1 is kept; the first save adds it.
			if (saveStore.getNumRecords() > 0)
				saveStore.setRecord(1, data, 0, data.length);
			else
				saveStore.addRecord(data, 0, data.length);
		} catch (Exception e) {
			return false;
		}
		savedGame = true;
		return true;
	}

	public synchronized boolean loadSavedGame() {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(saveStore.getRecord(1)));
			mission = in.readInt();
			score = in.readInt();
			lives = in.readInt();
			player.health = in.readInt();
			grenades = in.readInt();
		} catch (Exception e) {
			return false;
		}
		endState = 0;
		canLoad = true;
		// The field is rebuilt from the mission number alone.
		startLevel();
		return true;
	}

	/*********************************DRAWING******************************/

	public void render(Graphics g) {
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		// The soft key labels sit one large-font line above the bottom.
		int keysY = height - Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE).getHeight();
		g.setClip(0, 0, width, height);
		if (returnMode == 1) {
			g.setColor(0);
			g.fillRect(0, 0, width, height);
			g.setColor(0xffffff);
			g.setFont(MenuCanvas.titleFont);
			drawLines(g, "CREDITS\n\nGround Pounder(TM)\n\nDesign, code and art:\nExamplesoft Mobile\n\n"
				+ "Thanks for playing!", 10);
			g.drawString("OK", 2, keysY, Graphics.TOP | Graphics.LEFT);
			return;
		}

		// A grenade's blast shakes the field by explosionFrame pixels.
		int shake = (explosionFrame & 1) == 0 ? explosionFrame : -explosionFrame;
		g.translate(shake, shake);
		g.setClip(0, 0, 176, 150);
		g.setColor(0xc2b280);
		g.fillRect(0, 0, 176, 150);
		g.setColor(0x707070);
		for (int i = 0; i < obstacleCount; i++) {
			Sprite o = obstacles[i];
			g.fillRect(o.x, viewport.y - o.y, o.width, o.height);
		}
		for (int i = 0; i < enemyCount; i++) {
			Enemy e = enemies[i];
			int sy = viewport.y - e.y;
			if (!e.overlaps(viewport))
				continue;
			switch (e.frame & 0xff) {
			case GRENADES:
				g.setColor(0x405020);
				g.fillRect(e.x, sy, e.width, e.height);
				break;
			case HEALTH_PACK:
				g.setColor(0xffffff);
				g.fillRect(e.x, sy, e.width, e.height);
				g.setColor(0xff0000);
				g.fillRect(e.x + e.width / 2 - 2, sy + 2, 4, e.height - 4);
				g.fillRect(e.x + 2, sy + e.height / 2 - 2, e.width - 4, 4);
				break;
			case FALLEN:
				g.setColor(0x503010);
				g.fillRect(e.x, sy + e.height - 8, e.width, 8);
				break;
			case GONE:
				break;
			default:
				e.draw(g, viewport.y);
				// Set again after each sprite draw so later drawing stays in the 176 by 150 field.
				g.setClip(0, 0, 176, 150);
			}
		}
		// The target's damage bar, just beneath it.
		if (target.frame != FALLEN) {
			int barY = viewport.y - target.y + target.height + 2;
			g.setColor(0xff0000);
			g.fillRect(target.x, barY, target.width, 3);
			g.setColor(0x00c000);
			// Green for the health left: a 60-wide target at 75 of 150 shows 30.
			g.fillRect(target.x, barY, target.width * target.health / targetHealth(), 3);
		}
		// The player flashes while hit.
		if (player.damageFlags == 0 || (frameCount & 2) == 0) {
			player.draw(g, viewport.y);
			g.setClip(0, 0, 176, 150);
		}
		for (int i = 0; i < missiles.length; i++)
			if (missiles[i].state != 0xff)
				missiles[i].draw(g);
		// Undone before the status area, so only the field shakes.
		g.translate(-shake, -shake);

		g.setClip(0, 0, width, height);
		g.setColor(0);
		g.fillRect(0, 150, width, height - 150);
		Font small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(small);
		g.setColor(0xffffff);
		g.drawString("Score: " + score, 2, 152, Graphics.TOP | Graphics.LEFT);
		g.drawString("Lives: " + lives, width - 2, 152, Graphics.TOP | Graphics.RIGHT);
		// Health can drop below zero from a hit; it shows as 0.
		g.drawString("Health: " + Math.max(0, player.health), 2, 152 + small.getHeight(), Graphics.TOP | Graphics.LEFT);
		g.drawString("Grenades: " + grenades, width - 2, 152 + small.getHeight(), Graphics.TOP | Graphics.RIGHT);
		g.setFont(MenuCanvas.titleFont);
		if (endState == 0) {
			g.drawString("Pause", 2, keysY, Graphics.TOP | Graphics.LEFT);
			g.drawString("Help", width - 2, keysY, Graphics.TOP | Graphics.RIGHT);
		} else {
			g.drawString("OK", 2, keysY, Graphics.TOP | Graphics.LEFT);
		}

		if (phase != 0 || endState != 0) {
			g.setColor(0);
			g.fillRect(8, 50, 160, 44);
			g.setColor(0xffff00);
			drawLines(g, phase == 15 ? "CONTINUE? " + (countdown / 25 + 1) + "\nPress a key" : message, 54);
		}
	}

	private void drawLines(Graphics g, String text, int y) {
		int start = 0;
		// "<=" draws the text after the last newline; an empty line between two newlines still
		// takes its height.
		while (start <= text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0)
				end = text.length();
			g.drawString(text.substring(start, end), 88, y, Graphics.TOP | Graphics.HCENTER);
			y += g.getFont().getHeight();
			start = end + 1;
		}
	}
}
