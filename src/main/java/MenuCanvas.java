/*
 * Full-screen canvas that serves both as a selectable menu and as a scrolling text page. It draws
 * a bevelled title bar, word-wrapped lines, scroll arrows and up to three soft-key labels.
 * Commands are kept in its own three-slot array rather than registered with the canvas, and key
 * presses pass them to the static owner's commandAction, so owner must be set before any key is
 * handled. setText must be called before paint or a key press, since lines is otherwise null.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuCanvas extends FullCanvas {
    public String[] lines;
    public int lineCount = 0;
    public int visibleLines = 0;
    public int scrollOffset = 0;
    public int selectedIndex = 0;
    public String title;
    public int canvasWidth;
    /**
     * Screen height minus one large-font line, which is kept for the soft-key labels drawn below
     * it.
     */
    public int contentHeight;
    public int titleColor;
    public int itemColor;
    public int titleBarColor;
    public int backgroundColor;
    /**
     * Static and shared by all instances; each constructor fetches it again.
     */
    public static Font titleFont;
    public Font itemFont;
    public boolean selectable;
    public Command[] commands = new Command[3];
    public static GroundPounder owner;
    /**
     * Set by the owner to 1 when help was opened from the game canvas, and to 0 otherwise.
     */
    public int fromGame = 0;

    /**
     * Adds the command to the first empty slot and ignores one already present; with all three
     * slots taken, the command is dropped.
     */
    public final synchronized void addCommand(Command command) {
        int i = 3;
        for (int i2 = 0; i2 < 3; i2++) {
            if (this.commands[i2] != command) {
                if (this.commands[i2] == null && i == 3) {
                    i = i2;
                }
            } else {
                return;
            }
        }
        if (i < 3) {
            this.commands[i] = command;
        }
        repaint();
    }

    /**
     * Clears every slot that holds the command, then repaints so the soft-key label disappears.
     */
    public final synchronized void removeCommand(Command command) {
        for (int i = 0; i < 3; i++) {
            if (this.commands[i] == command) {
                this.commands[i] = null;
            }
        }
        repaint();
    }

    public MenuCanvas(String title, int titleColor, int titleBarColor, int itemColor, int backgroundColor, boolean selectable) {
        this.commands[0] = null;
        this.commands[1] = null;
        this.commands[2] = null;
        this.title = title;
        this.titleColor = titleColor;
        this.titleBarColor = titleBarColor;
        this.itemColor = itemColor;
        this.backgroundColor = backgroundColor;
        titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        this.itemFont = selectable ? titleFont : Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        this.selectable = selectable;
        this.canvasWidth = getWidth();
        this.contentHeight = getHeight() - Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE).getHeight();
        // Rows that fit between the title and the arrow strip: for a 208-pixel screen with
        // 20-pixel fonts, contentHeight is 188 and (188-20-10)/20 gives 7 rows.
        this.visibleLines = (this.contentHeight - titleFont.getHeight()) - 10;
        this.visibleLines /= this.itemFont.getHeight();
    }

    // Splits the text into lines, wrapping at spaces so each line fits the canvas width.
    public final synchronized void setText(String text) {
        this.lineCount = 0;
        this.scrollOffset = 0;
        this.selectedIndex = 0;
        Vector vector = new Vector();
        int lineStart = 0;
        while (lineStart < text.length()) {
            int lineEnd = text.indexOf('\n', lineStart);
            if (lineEnd < 0) {
                lineEnd = text.length();
            }
            int wordEnd;
            for (int wordStart = lineStart; wordStart < lineEnd; wordStart = wordEnd + 1) {
                wordEnd = text.indexOf(' ', wordStart);
                if (wordEnd < 0) {
                    wordEnd = text.length();
                }
                if (lineEnd < wordEnd) {
                    wordEnd = lineEnd;
                }
                if (wordStart > lineStart && this.itemFont.stringWidth(text.substring(lineStart, wordEnd)) > this.canvasWidth - 8) {
                    vector.addElement(text.substring(lineStart, wordStart));
                    lineStart = wordStart;
                }
            }
            vector.addElement(text.substring(lineStart, lineEnd));
            lineStart = lineEnd + 1;
        }
        this.lineCount = vector.size();
        this.lines = new String[this.lineCount];
        for (int i4 = 0; i4 < this.lineCount; i4++) {
            this.lines[i4] = (String) vector.elementAt(i4);
        }
    }

    public final synchronized void paint(Graphics graphics) {
        int barHeight = titleFont.getHeight() + 4;
        graphics.setColor(this.backgroundColor);
        graphics.fillRect(0, 0, this.canvasWidth, this.contentHeight);
        graphics.setColor(this.titleBarColor);
        graphics.fillRect(0, 0, this.canvasWidth, barHeight);
        // OR-ing 0x555555 lightens each colour channel for the top and left edges, and AND-ing
        // darkens it for the bottom and right edges, giving a raised look.
        graphics.setColor(this.titleBarColor | 0x555555);
        graphics.drawRect(0, 0, this.canvasWidth, barHeight - 1);
        graphics.setColor(this.titleBarColor & 0x555555);
        graphics.drawLine(0, barHeight - 1, this.canvasWidth, barHeight - 1);
        graphics.drawLine(this.canvasWidth - 1, barHeight - 1, this.canvasWidth - 1, 0);
        graphics.setFont(titleFont);
        graphics.setColor(this.titleColor);
        graphics.drawString(this.title, this.canvasWidth / 2, 3, Graphics.TOP | Graphics.HCENTER);
        graphics.setFont(this.itemFont);
        int y = barHeight + 1;
        for (int row = 0; row < this.visibleLines && row < this.lineCount; row++) {
            // scrollOffset+row is the index of the line in lines, so the highlight moves with
            // scrolling.
            if (this.selectable && this.scrollOffset + row == this.selectedIndex) {
                graphics.setColor(0x400000);
                graphics.fillRect(0, y, this.canvasWidth, this.itemFont.getHeight());
                graphics.setColor(0xffffff);
            } else {
                graphics.setColor(this.itemColor);
            }
            graphics.drawString(this.lines[this.scrollOffset + row], 4, y + 2, Graphics.TOP | Graphics.LEFT);
            y += this.itemFont.getHeight();
        }
        graphics.setColor(0xffffff);
        graphics.fillRect(0, this.contentHeight - 6, this.canvasWidth, 6);
        graphics.setColor(0);
        // Up arrow
        if (this.scrollOffset > 0) {
            for (int i5 = 0; i5 < 4; i5++) {
                graphics.drawLine((this.canvasWidth / 2) - 7 + i5, (this.contentHeight - 1) - i5, (this.canvasWidth / 2) - i5, (this.contentHeight - 1) - i5);
            }
        }
        // Down arrow
        if (this.scrollOffset + this.visibleLines < this.lineCount) {
            for (int i6 = 0; i6 < 4; i6++) {
                graphics.drawLine((this.canvasWidth / 2) + i6, (this.contentHeight - 5) + i6, (this.canvasWidth / 2) + 7 - i6, (this.contentHeight - 5) + i6);
            }
        }
        graphics.setColor(0xffffff);
        graphics.fillRect(0, this.contentHeight, this.canvasWidth, 30);
        graphics.setFont(titleFont);
        graphics.setColor(0);
        for (int i7 = 0; i7 < 3; i7++) {
            if (this.commands[i7] != null) {
                // Priority 1 labels are drawn at the left and any other priority at the right,
                // matching the keys that trigger them in keyPressed.
                if (this.commands[i7].getPriority() == 1) {
                    graphics.drawString(this.commands[i7].getLabel(), 2, this.contentHeight, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawString(this.commands[i7].getLabel(), this.canvasWidth - 2, this.contentHeight, Graphics.TOP | Graphics.RIGHT);
                }
            }
        }
    }

    public final synchronized void keyPressed(int keyCode) {
        switch (keyCode) {
            // -7 triggers the priority 2 command, -6 triggers priority 1, and -5 triggers priority
            // 1 only on a selectable menu.
            case -7:
                for (int i2 = 0; i2 < 3; i2++) {
                    if (this.commands[i2] != null && this.commands[i2].getPriority() == 2) {
                        owner.commandAction(this.commands[i2], this);
                        return;
                    }
                }
                return;
            case -6:
                break;
            case -5:
                if (!this.selectable) {
                    return;
                }
                break;
            default:
                int gameAction = 0;
                try {
                    // An invalid key code leaves gameAction at 0, which matches neither UP nor
                    // DOWN, so the key is ignored.
                    gameAction = getGameAction(keyCode);
                } catch (IllegalArgumentException e) {
                }
                switch (gameAction) {
                    case Canvas.UP:
                        if (this.selectable) {
                            if (this.selectedIndex > 0) {
                                this.selectedIndex--;
                            }
                            // Pulls scrollOffset back to the selection when the selection moves
                            // above the first visible row.
                            this.scrollOffset = this.scrollOffset > this.selectedIndex ? this.selectedIndex : this.scrollOffset;
                        } else if (this.scrollOffset > 0) {
                            this.scrollOffset--;
                        }
                        repaint();
                        serviceRepaints();
                        return;
                    case Canvas.DOWN:
                        if (this.selectable) {
                            if (this.selectedIndex < this.lineCount - 1) {
                                this.selectedIndex++;
                            }
                            // Scrolls so the selection is the last visible row: with 7 rows and
                            // offset 0, moving to index 7 sets the offset to 1.
                            this.scrollOffset = this.scrollOffset + this.visibleLines <= this.selectedIndex ? (this.selectedIndex - this.visibleLines) + 1 : this.scrollOffset;
                        } else if (this.scrollOffset + this.visibleLines < this.lineCount) {
                            this.scrollOffset++;
                        }
                        repaint();
                        serviceRepaints();
                        return;
                    default:
                        return;
                }
        }
        for (int i4 = 0; i4 < 3; i4++) {
            if (this.commands[i4] != null && this.commands[i4].getPriority() == 1) {
                owner.commandAction(this.commands[i4], this);
                return;
            }
        }
    }
}
