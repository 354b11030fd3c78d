/*
 * Plays the first mission under set conditions: movement and scrolling, shooting a gunner down,
 * throwing a grenade, bullets and blasts against actors, obstacles and pickups. Each test restarts
 * the mission with game.newGame, skips the intro by a key and waits for play() to enable damage.
 * Tests that call Missile.update themselves first open the menu so the game loop halts and cannot
 * move actors or missiles meanwhile.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 3, playing a mission, and the rules it rests on. */
public class PlayTest extends Phone {

	@BeforeClass
	public static void startUp() {
		start();
		newGame();
	}

	/** Each test plays the first mission afresh. */
	@Before
	public void freshMission() {
		game.newGame();
		press(key(Canvas.LEFT));
		// damageDisabled is cleared only by play(), so this waits for the first frame of real
		// play.
		waitFor(() -> !game.damageDisabled);
	}

	static Enemy first(int type) {
		for (int i = 0; i < game.enemyCount; i++)
			if ((game.enemies[i].frame & 0xff) == type)
				return game.enemies[i];
		throw new AssertionError("no actor of type " + type);
	}

	/** Stands the player below the actor, with the view on both. */
	static void standBelow(Sprite s, int distance) {
		synchronized (game) {
			game.player.x = s.x;
			// World y grows upward, so s.y - s.height is the actor's lower edge and the player
			// stands distance below it.
			game.player.y = s.y - s.height - distance;
			// With viewport.y at s.y + 20 the actor sits 20 pixels below the screen's top edge.
			game.viewport.y = s.y + 20;
			game.player.health = 100;
		}
	}

	@Test
	public void moveShootAndThrow() {
		int start = game.viewport.y;
		hold(key(Canvas.UP));
		// The view scrolls once player.y + 100 passes viewport.y, so holding UP must push it up by
		// more than 20.
		waitFor(() -> game.viewport.y > start + 20);
		release(key(Canvas.UP));

		Enemy gunner = first(GameState.GUNNER);
		standBelow(gunner, 30);
		hold(FIRE);
		waitFor(() -> gunner.health < 20);
		// Followed until it falls.
		waitFor(() -> {
			// The gunner patrols sideways in act(), so the player is placed under it again on each
			// poll.
			standBelow(gunner, 30);
			return gunner.frame == GameState.FALLEN;
		});
		release(FIRE);
		assertTrue(game.score >= 10);

		hold(STAR);
		// Only one grenade goes for a held STAR, since play() clears the star bit after each
		// throw: 3 becomes 2.
		waitFor(() -> game.grenades == 2);
		release(STAR);
	}

	@Test
	public void bulletsHarmOnlyOnScreenAndPassPickups() {
		press(LEFT_SOFT);
		waitFor(() -> current() == midlet.mainMenu);
		Enemy medic = first(GameState.MEDIC);
		Enemy pickup = first(GameState.GRENADES);
		Missile bullet = new Missile(game);

		// Putting the screen's top below the medic takes it off screen, so the bullet is spent
		// without harm.
		game.viewport.y = medic.y - medic.height - 10;
		bullet.reset(0x100, medic.x + 8, medic.y - 10, 4, 4);
		bullet.update();
		assertEquals(20, medic.health);
		assertEquals(0xff, bullet.state);

		game.viewport.y = medic.y + 20;
		bullet.reset(0x100, medic.x + 8, medic.y - 10, 4, 4);
		bullet.update();
		// On screen a bullet takes 10, so 20 becomes 10.
		assertEquals(10, medic.health);

		// The other constructor gives a bullet that does the same, taking 10 to 0.
		new Missile(game, medic.x + 8, medic.y - 10, 0x100, 4, 4).update();
		assertEquals(0, medic.health);

		bullet.reset(0x100, pickup.x + 2, pickup.y - 2, 4, 4);
		bullet.update();
		// State 0 rather than 0xff shows the bullet still in flight after crossing the pickup.
		assertEquals(0, bullet.state);
		select("Continue");
	}

	@Test
	public void blastHurtsWhatItCovers() {
		press(LEFT_SOFT);
		waitFor(() -> current() == midlet.mainMenu);
		Enemy bombardier = first(GameState.BOMBARDIER);
		standBelow(bombardier, 0);
		Missile grenade = new Missile(game);
		grenade.reset(0x8000, bombardier.x + 5, bombardier.y - 7, 10, 10);
		// Set as launch sets it, so the blast walks the actors from the top one down.
		grenade.counter = game.enemyCount - 1;
		// 18 steps of flight, three of explosion, then the blast.
		for (int i = 0; i < 21; i++)
			grenade.update();
		assertEquals(0, bombardier.health);
		// The blast takes 20 from the player standing in it, 100 to 80, and marks the hit for
		// play() to check.
		assertEquals(80, game.player.health);
		assertTrue(game.playerHit);
		// The target, far up the field, keeps its full 100 + 50 × 1 = 150.
		assertEquals(150, game.target.health);
		select("Continue");
	}

	@Test
	public void obstaclesBlock() {
		Sprite rock = game.obstacles[0];
		standBelow(rock, 4);
		hold(key(Canvas.UP));
		// The climb stops with player.y at the rock's lower edge; the five further frames show
		// each step up being undone.
		waitFor(() -> game.player.y == rock.y - rock.height);
		int frames = game.frameCount;
		waitFor(() -> game.frameCount > frames + 5);
		release(key(Canvas.UP));
		assertEquals(rock.y - rock.height, game.player.y);
	}

	@Test
	public void pickupsAddGrenadesAndHealth() {
		Enemy pickup = first(GameState.GRENADES);
		standBelow(pickup, 4);
		hold(key(Canvas.UP));
		// Three grenades at the start plus one pickup gives 4.
		waitFor(() -> game.grenades == 4);
		release(key(Canvas.UP));
		// findCollision passes pickups, since their type is above TANK.
		assertNull(game.findCollision(pickup));

		Enemy medic = first(GameState.MEDIC);
		medic.health = 0;
		// kill turns a dead medic into a health pack rather than a fallen body.
		waitFor(() -> medic.frame == GameState.HEALTH_PACK);
		standBelow(medic, 4);
		game.player.health = 50;
		hold(key(Canvas.UP));
		// The pack adds 10, 50 to 60, capped at 100.
		waitFor(() -> game.player.health == 60);
		release(key(Canvas.UP));
	}
}
