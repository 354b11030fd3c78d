/*
 * Rectangle that carries a frame index into one shared sprite sheet, in which frames sit side by
 * side. overlaps tests box collision, with each box spanning from y down to y-height. draw places
 * the sheet so the frame lands at x, and at viewportY-y on screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    public int frame;
    public int state;
    public int x;
    public int y;
    public int width;
    public int height;
    public int timer;
    public int counter;
    /**
     * Start x of each frame in the sheet; frame n is offsets[n+1]-offsets[n] wide, so frame 1 is
     * 30 pixels. Only frames 0 to 8 have an end offset.
     */
    public static final int[] frameOffsets = {0, 20, 50, 70, 90, 110, 142, 162, 186, 218};
    public static Image spriteSheet;

    public Sprite() {
        this.frame = 0;
        this.state = 0;
        this.x = 0;
        this.y = 0;
        this.width = 0;
        this.height = 0;
        this.timer = 0;
        this.counter = 0;
    }

    public Sprite(int frame, int x, int y, int width, int height) {
        this.frame = frame;
        this.state = 0;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.timer = 0;
        this.counter = 0;
    }

    public final boolean overlaps(Sprite sprite) {
        // Strict comparisons mean boxes that only touch at an edge do not overlap, and a sprite
        // never overlaps itself.
        return sprite != this && this.x + this.width > sprite.x && this.x < sprite.x + sprite.width && this.y - this.height < sprite.y && this.y > sprite.y - sprite.height;
    }

    public final void draw(Graphics graphics, int viewportY) {
        // clipRect narrows the current clip, so the caller has to reset the clip before drawing
        // the next sprite; bit 7 of frame is masked off before lookup.
        graphics.clipRect(this.x, viewportY - this.y, frameOffsets[1 + (this.frame & 127)] - frameOffsets[this.frame & 127], this.height);
        graphics.drawImage(spriteSheet, this.x - frameOffsets[this.frame & 127], viewportY - this.y, Graphics.TOP | Graphics.LEFT);
    }
}
