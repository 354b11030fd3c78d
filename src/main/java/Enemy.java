/**
 * An actor on the field: the player, a soldier, a target or a pickup. Its type is frame & 0xff.
 *
 * @see GameState
 */
public class Enemy extends Sprite {

	/**
	 * Soldiers and targets at 0 or below fall on the next play frame; pickups never read it.
	 */
	public int health;

	/** Set by Missile on the player when hit: 0x2000000 by a bullet, 0x6000000 by a blast. */
	public int damageFlags;

	public Enemy(int frameNew, int xNew, int yNew, int wNew, int hNew, int healthNew) {
		super(frameNew, xNew, yNew, wNew, hNew);
		health = healthNew;
	}
}
