import javax.microedition.lcdui.Graphics;

/**
 * A bullet or missile moving through the game field.
 *
 * @see Sprite
 */
public class Missile extends Sprite {

	public int velocityX, velocityY;

	public int age;

	public final GameState game;

	/**
	 * Creates an unused missile.
	 */
	public Missile(GameState game) {
		this.game = game;
		// 0xff marks a free slot; reset() reactivates it by setting state to 0.
		state = 0xff; //Flag value indicating shell deleted
	}

	public Missile(GameState game, int xNew, int yNew, int typeNew, int wNew, int hNew) {
		super(typeNew, xNew, yNew, wNew, hNew);
		this.game = game;
		velocityX = 0;
		velocityY = 0;
		age = 0;
	}

	public final void advance() {
		x += velocityX;
		y += velocityY;
		// Age
		age += 1;
	}
	
	public final void retreat() {
		x -= velocityX;
		y -= velocityY;
	}

	public final void reset(int typeNew, int xNew,
		int yNew, int wNew, int hNew) {
		velocityX = 0;
		velocityY = 0;
		age = 0;

		frame = typeNew;
		state = 0;
		x = xNew;
		y = yNew;
		width = wNew;
		height = hNew;
		timer = 0;
		counter = 0;
	}
	

	/**
	 * Updates missile's position or detonates if bullet dead.
	 */
	public void update() {

		// Frame bit 0x100 marks a bullet, 0x1000 an enemy bullet and 0x8000 a bomb; the low byte
		// is the type.
		if ((frame&0x100) != 0) { // Bullet-type missiles
			if (state != 0) { // Bullet exploding
				state++;
				return;
			}
			else if ((frame&0x1000) != 0) { // Is enemy bullet...
				if(super.overlaps(game.player) ) {
					game.player.health -= 10;
					game.player.damageFlags |= 0x2000000;
					// A hit on the player sets state to 252, so three more steps reach the 0xff
					// delete value.
					state = 252;
					game.playerHit = true;
				}
			} else { // Is normal bullet; some target types are ignored
				Enemy s = game.findCollision(this);
				int ts = s!=null ? s.frame&0xff : 0;
				if (s != null
					&& ts != 0x1b
					&& ts != 0x11
					&& ts != 0x1a
					&& !game.damageDisabled) {
					// Damage applies only to enemies inside the viewport, yet the bullet is
					// removed on any such collision.
					if( s.overlaps(game.viewport)==true)
						s.health -= 10;
					state = 0xff;
				}
			}

			if (state != 0)
				return;

			// Delete the bullet once off-screen, too old or blocked
			if (x < 0 || x+width > 176 || y < -20 || y+height > game.fieldHeight
				|| age > 50 || game.isBlocked(this)) {
				state = 0xff;
			}
			// If not off-screen, make it advance
			if(state != 0xff) { advance(); }

		} else if((frame&0x8000) != 0) {
			// "State" denotes the image frame number
			if(state++ < 17) { advance(); }
			else if (state > 20) {

				// Widens the hit box into a 50 by 50 square for the blast test, moving x and y so
				// the blast surrounds the old position.
				x -= 20; y += 20; width = 50; height = 50;
				
				// Collide with the player
				if(super.overlaps(game.player)==true && !game.damageDisabled) {
					game.player.damageFlags |= 0x6000000;
					game.player.health -= 20;
					game.playerHit = true;
				}

				// Collide with enemies
				if( game.findCollision(this)!=null) {
					// Walks down from the index in counter and stops once an enemy lies below the
					// blast's lower edge.
					for( int i=counter;i>=0 && i<game.enemyCount 
						 && game.enemies[i].y >= y-height; i--) {
						if(super.overlaps(game.enemies[i])) {
							game.enemies[i].health -= 20;
						}
					}
				}
				state = 0xff;
			} else {
				game.explosionFrame = state - 17;
			}

		}
	}


	public void draw(Graphics g) {
		if ( (frame&0x100) != 0) { /* Regular sized bullet */
			if(state==0) {
				g.setColor(0);
				// Screen y is viewport.y minus world y, so the world y axis points up.
				g.fillRect(x+1,game.viewport.y-y,2,4);
				g.fillRect(x,game.viewport.y-y+1,4,2);
			} else {
				g.clipRect(x, game.viewport.y-y, 7, 7);
				g.drawImage(game.bulletImage, x-532, game.viewport.y-y, Graphics.TOP|Graphics.LEFT);
				g.setClip(0, 0, 176, 150);
			}
		} else {
			// state is capped at 20 so it stays within the explosion frame table; frames below 3
			// are 20-pixel cells, later ones 60-pixel cells.
			int cfra = GameState.explosionFrames[Math.min(state, 20)];
			int size = (cfra<3)? 20 : 60;
			int ypos = (cfra<3)? cfra*20 : (cfra-2)*60;
			g.clipRect(x-(size>>1), game.viewport.y-y-(size>>1), size, size);
			g.drawImage(game.explosionImage, x-(size>>1), game.viewport.y-y-(size>>1)-ypos,
				Graphics.TOP|Graphics.LEFT);
			g.setClip(0, 0, 176, 150);
		}
	}

}
