/*
 * Keeps a five-entry high-score table of scores and six-character names, draws it full screen, and
 * stores it as a single record in the "BestScores" record store. The constructor fills in default
 * scores and names, then load replaces them with the stored record or, if the store is empty,
 * writes the defaults into it. addScore ranks a new score, shifts lower rows down, writes the name
 * and saves at once. statusFlags picks the title text and colours, and highlightRow marks the row
 * drawn in bold red.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class HighScoreCanvas extends FullCanvas {


	/**
	 * Low four bits hold the rank shown in the title (0 shows "HIGH SCORES"), 0x10 shows "NEW
	 * CHAMPION!", and 0x20 turns the red/yellow title bar grey/black.
	 */
	public int statusFlags = 0;
	/**
	 * Has no role in the table itself; save writes it after the five entries and load reads it
	 * back.
	 */
	public int lastValue = 0;

	public GroundPounder midlet;
	public RecordStore store = null;
	/**
	 * Set when the store failed to open, a load failed, or the last save did not finish.
	 */
	public boolean storeError;
	public int[] scores;
	/**
	 * Each row is a fixed six-character array that addScore and load overwrite in place, so every
	 * row must keep exactly nameLength chars.
	 */
	public char[][] names = {"Ace   ".toCharArray(),
							  "Blaze ".toCharArray(),
							  "Comet ".toCharArray(),
							  "Dash  ".toCharArray(),
							  "Echo  ".toCharArray()};

	public static int maxEntries = 5;
	public static int nameLength = 6;
	public int highlightRow;
	/**
	 * Set only when addScore gets a real name, so getLastName can return it; -1 means none.
	 */
	public int newEntryRow;


	public int width;
	public int height;

	public HighScoreCanvas(GroundPounder midlet) {
		this.midlet = midlet;

		storeError = false;
		
		// If opening fails, store stays null and load and save then only set storeError.
		try {store = RecordStore.openRecordStore("BestScores", true);} 
		catch (Exception e) {}
		
		// Defaults run from top to bottom: (5-0)*10+30 = 80, then 70, 60, 50, 40.
		scores = new int[maxEntries];
		for (int i=0; i<maxEntries; i++)
			scores[i] = (maxEntries-i)*10 + 30;
		
		// Must run after the defaults are set, because an empty store gets exactly these values
		// saved.
		load();

		width = getWidth();
		height = getHeight();
		highlightRow = -1;
		newEntryRow = -1;
	}

	public final void paint(Graphics g) {
		int y;
		g.setColor(0xffffff);
		g.fillRect(0,0,width,height);
		g.setFont(MenuCanvas.titleFont);
		y = g.getFont().getHeight()+4;
		g.setColor(((statusFlags&0x20) == 0) ? 0xFF0000 : 0xaaaaaa);
		g.fillRect(0, 0, width, y);
		g.setColor(((statusFlags&0x20) == 0) ? 0xFFFF00 : 0x000000);
		// For example, statusFlags 3 gives "NEW #3 Score!", while 0x11 gives "NEW CHAMPION!",
		// because 0x10 is tested before rank 1.
		g.drawString( ((statusFlags&0x0f) == 0) ? "HIGH SCORES" :
			      	  ((statusFlags&0x10) != 0) ? "NEW CHAMPION!" : (
					  (statusFlags&0x0f) == 1) ? "FIRST PLACE!" :
					  ("NEW #" + (statusFlags&0x0f) + " Score!" ),
			       width/2, 5, Graphics.HCENTER| Graphics.TOP);

		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
		g.setColor(0);
		// Draw the coloured table.
		g.drawLine(0,0,width,0);
		g.drawLine(0,y,width,y);
		g.drawLine(0,y+(g.getFont().getHeight()+4)*maxEntries,0,0);
		g.drawLine(width/2+7,y+(g.getFont().getHeight()+4)*maxEntries,width/2+7,y);
		g.drawLine(width-1,y+(g.getFont().getHeight()+4)*maxEntries,width-1,0);
		for (int i=0; i<maxEntries; i++) {
			if (highlightRow == i) {
				g.setColor(0xFF0000);
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
			} else {
				g.setColor(0x0000FF);
				g.setFont(MenuCanvas.titleFont);
			}
			g.drawString(""+scores[i], width-2, y+4,Graphics.RIGHT|Graphics.TOP);
			g.drawString(String.valueOf(names[i]), 2, y+4,Graphics.LEFT|Graphics.TOP);
			g.setColor(0);
			y += g.getFont().getHeight()+4;
			g.drawLine(0,y,width,y);
		}

		g.setFont(MenuCanvas.titleFont);
		g.setColor(0);
		// A black footer band is drawn just below the last row, at the y left by the loop.
		g.fillRect(0, y, width, g.getFont().getHeight()+4);
		g.setColor(0xffffff);
		g.drawString("HIGH SCORES", width/2, y+4, Graphics.HCENTER|Graphics.TOP);

		g.setColor(0);
		g.drawString("OK", 2, 188, Graphics.LEFT| Graphics.TOP);
	}

	/**
	 * A score must beat an entry strictly, so a tie ranks below it; with the defaults, 65 beats 60
	 * and returns row 2, and 40 returns -1.
	 */
	public final int findRank(int score) {
		int i;
		for (i=0; i<maxEntries; i++)
			if (score > scores[i])
				return i;
		return -1;
	}

	public final int addScore(String name, int score) {
		int row = findRank(score);
		// Set even when the result is -1, so a score that misses the table clears any old
		// highlight.
		highlightRow = row;
		if (row == -1) return row;
		// Shifts from the bottom up so no row is overwritten before it is copied; the old last
		// entry is dropped.
		for (int i=maxEntries-1; i>row; i--) {
			scores[i] = scores[i-1];
			for (int j=0; j<nameLength; j++)
				names[i][j] = names[i-1][j];
		}
		scores[row] = score;
		// A null name stores "Player" but leaves newEntryRow unchanged.
		if (name == null) name = "Player";
		else newEntryRow = row;
		// Newlines become spaces and the name is trimmed, then cut to six chars or padded with
		// spaces.
		String padname = name.replace('\n',' ').trim();
		for (int j=0; j<nameLength; j++) {
			if (j < padname.length())
				names[row][j] = padname.toCharArray()[j];
			else
				names[row][j] = ' ';
		}
		save();
		return row;
	}

	public final String getLastName() {
		if (newEntryRow >= 0)
			return String.valueOf(names[newEntryRow]).trim();
		else
			return "Player";
	}

	/***************************** high score information *********************/

	public final void load() {
		ByteArrayInputStream inputByteArray = null;
		DataInputStream inputDataStream = null;
		byte[] dataBuffer;
		if (store == null) {
			storeError = true;
			return;
		}
		try {
			// A new, empty store is given the current default table as record 1.
			if (store.getNumRecords() == 0) {
				save();
			} else {
				dataBuffer = store.getRecord(1);
				if (dataBuffer != null) {
					inputByteArray = new ByteArrayInputStream(dataBuffer);
					inputDataStream = new DataInputStream(inputByteArray);

					// Layout per entry is an int plus six 2-byte chars (16 bytes), five entries
					// then lastValue: 84 bytes. The read order must match save.
					for (int i=0; i<maxEntries; i++) {
						scores[i] = inputDataStream.readInt();
						for (int j=0; j < nameLength; j++)
							names[i][j] = inputDataStream.readChar();
					}
					lastValue = inputDataStream.readInt();
				}
			}
			
		} catch(Exception e) {
			storeError = true;
		}
	}

	public final void save() {
		ByteArrayOutputStream byteArray;
		DataOutputStream dataStream;
		byte[] dataBuffer;

		// Set to true first, so any early return leaves it set; it is cleared only after the
		// record is written.
		storeError = true;
		if (store == null) {
			return;
		}

		byteArray = new ByteArrayOutputStream();
		dataStream = new DataOutputStream(byteArray);
		try {
			for (int i=0; i<maxEntries; i++) {
				dataStream.writeInt(scores[i]);
				for (int j=0; j<nameLength; j++)
					dataStream.writeChar(names[i][j]);
			}
			dataStream.writeInt(lastValue);
		} catch(IOException ioe) { return; }
		dataBuffer = byteArray.toByteArray();

		try {
		// The table always lives in record 1, and a second record is never added.
		if (store.getNumRecords()>0)
			store.setRecord(1, dataBuffer, 0, dataBuffer.length);
		else
			store.addRecord(dataBuffer, 0, dataBuffer.length);
		}
		catch (RecordStoreException rse) { return; }
		storeError = false;
	}

	/**
	 * -6 is the left softkey, which hands control back to the midlet as the OK command.
	 */
	public final void keyPressed(int keyCode) {
		if (-6 == keyCode)
			midlet.commandAction(midlet.okCommand, this);
	}

}
