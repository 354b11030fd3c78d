/*
 * Runs the game's MIDlet: a loader thread builds the game canvas, game state, text screens and
 * high score table while a splash image and progress bar are shown, and then opens the main menu.
 * The integer state records which screen is current, so startApp can bring it back after a pause.
 * Values of 100 and above mean loading has not yet reached its first stage. The loader and the
 * lifecycle methods share the signaled flag: each loading stage blocks in awaitSignal until
 * startApp or destroyApp sets it. commandAction handles commands from every screen, often
 * rewriting one command into another and letting later branches act on it.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GroundPounder extends MIDlet implements CommandListener, Runnable {
    public PlayCanvas gameCanvas;
    public Display display;
    public MenuCanvas mainMenu;
    public MenuCanvas helpScreen;
    public MenuCanvas aboutScreen;
    public MenuCanvas noSaveScreen;
    public MenuCanvas lowMemoryScreen;
    public MenuCanvas gameSavedScreen;
    public HighScoreCanvas highScoreScreen;
    public Form nameEntryForm;
    public Form confirmScreen;
    public Form pendingScreen;
    /**
     * When true, OK on the low-memory screen exits the MIDlet; a failed game save clears it, so
     * that OK resumes the game instead, and the handler then sets it back to true.
     */
    public boolean lowMemoryExit;
    /**
     * Action held back while the high-score confirmation runs: 1 is a new game and 2 is exit. It
     * is carried out and reset once the player presses Cancel, or OK on the high score table.
     */
    public int pendingAction;
    /**
     * Screen codes: 1 game canvas, 2 help, 3 main menu, 4 about, 5 high scores, 11 name entry, 12
     * confirm, 13 low memory, 15 no save, 33 game saved; 102 before the loader starts, 101 while
     * it starts, 100 shows pendingScreen on resume.
     */
    public int state;
    /**
     * Loading step from 0 to 10; paintLoading shows it as a percentage of step times 10.
     */
    public int loadProgress;
    public Image splashImage;
    /**
     * Guarded by this object's monitor; written only through signal and waited on in awaitSignal.
     */
    public boolean signaled;
    /**
     * MenuCanvas binds priority 1 commands to the left soft key and priority 2 commands to the
     * right one, so these priorities decide where each label appears.
     */
    public Command pauseCommand = new Command("Pause", Command.BACK, 1);
    public Command helpCommand = new Command("Help", Command.SCREEN, 2);
    public Command selectCommand = new Command("Select", Command.OK, 1);
    public Command backCommand = new Command("Back", Command.BACK, 2);
    public Command okCommand = new Command("OK", Command.OK, 1);
    public Command newGameCommand;
    public Command exitCommand;
    public Command noCommand;
    public Command yesCommand;
    public Command cancelCommand;

    /**
     * Sets the step, queues a repaint, sleeps 100 ms and then forces any pending paint to finish,
     * so each step is on screen before the next loading stage starts.
     */
    public final void showProgress(int step) {
        this.loadProgress = step;
        this.gameCanvas.repaint();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        this.gameCanvas.serviceRepaints();
    }

    /**
     * Loader thread body. Each stage waits for the signal, which stalls loading while the MIDlet
     * is paused, and then advances the progress bar by one step.
     */
    public final void run() {
        this.gameCanvas = new PlayCanvas(this);
        // Up to three attempts; an IOException leaves splashImage null, and paintLoading then
        // draws only a white screen.
        for (int i = 0; i < 3 && this.splashImage == null; i++) {
            try {
                this.splashImage = Image.createImage("/Cybiko.png");
            } catch (IOException e) {
            }
        }
        awaitSignal(0);
        // From here on, state is below 100, so pauseApp suspends the game canvas and startApp
        // restores screens by state.
        this.state = 1;
        this.display.setCurrent(this.gameCanvas);
        awaitSignal(0);
        showProgress(0);
        this.gameCanvas.game = new GameState(this);
        awaitSignal(0);
        showProgress(1);
        MenuCanvas.owner = this;
        this.nameEntryForm = new Form("Ground Pounder(TM)");
        this.nameEntryForm.addCommand(this.okCommand);
        this.nameEntryForm.addCommand(this.cancelCommand);
        this.nameEntryForm.setCommandListener(this);
        this.confirmScreen = new Form("Ground Pounder(TM)");
        this.confirmScreen.addCommand(this.okCommand);
        this.confirmScreen.setCommandListener(this);
        awaitSignal(0);
        showProgress(2);
        this.helpScreen = new MenuCanvas("Help", 0xffffff, 0xff0000, 0xffff00, 0x0000ff, false);
        this.helpScreen.setText("In Ground Pounder, you control a commando who is trying to " + "\"neutralize\" the enemy ground units. Use the joystick or " + "<1>, <2>, <3>, <4>, <6>, <7>, <8>, <9> to move vertically, " + "horizontally or diagonally.\n" + "Press <#> or <5> to shoot.\n" + "Press <*> to throw a grenade.\n" + "At the start of the game, your commando has a gun,  3 grenades, " + "and 3 lives. Extra grenades can be gathered during each mission. " + "Each life is worth 100 health points. Your hero can pick up a " + "health pack bonus from a medic, which adds 10 health points.\n" + "There are 3 types of enemy foot soldiers: Gunner, Bombardier, and " + "Medic.Your mission objective target is at the end of each level: " + "jeep, tower, or tank. They can withstand sustained damage before " + "they are destroyed. A damage bar is located just beneath the target " + "which gives you a clue how close you are to the breaking point.\n" + "When the target is destroyed, you advance to the next level with 2 " + "additional lives awarded.\n" + "When you complete the 5th and final mission, you win the game and " + "the Medal of Valor.\n" + "Contact Examplesoft Mobile Support at: support@examplesoft.example.");
        this.helpScreen.addCommand(this.okCommand);
        awaitSignal(0);
        showProgress(3);
        this.mainMenu = new MenuCanvas("Ground Pounder(TM)", 0xffffff, 0xff0000, 0x0000ff, 0xf0fafb, true);
        this.mainMenu.setText("New Game\n" + "Load Game\n" + "Help\n" + "High Scores\n" + "Credits\n" + "About\n" + "Exit");
        this.mainMenu.addCommand(this.exitCommand);
        this.mainMenu.addCommand(this.selectCommand);
        awaitSignal(0);
        showProgress(4);
        this.aboutScreen = new MenuCanvas("About", 0xffffff, 0xff0000, 0x0000ff, 0xf0fafb, false);
        this.aboutScreen.setText("Ground Pounder(TM)\n" + "Version 1.1.8\n" + "\u00a92003 Exclusively licensed to and published by Examplesoft Inc. Examplesoft, " + "Examplesoft Mobile and the respective logos are trademarks and/or " + "registered trademarks of Examplesoft Inc. All Rights Reserved.\n\n" + "7-19575-73062-4");
        this.aboutScreen.addCommand(this.okCommand);
        awaitSignal(0);
        showProgress(5);
        this.lowMemoryScreen = new MenuCanvas("Ground Pounder(TM)", 0xffffff, 0xff0000, 0x0000ff, 0xf0fafb, false);
        this.lowMemoryScreen.setText("LOW MEMORY. Unable to access data.");
        this.lowMemoryScreen.addCommand(this.okCommand);
        awaitSignal(0);
        showProgress(6);
        this.noSaveScreen = new MenuCanvas("Ground Pounder(TM)", 0xffffff, 0xff0000, 0x0000ff, 0xf0fafb, false);
        this.noSaveScreen.setText("\nNo game has been saved.");
        this.noSaveScreen.addCommand(this.okCommand);
        this.gameSavedScreen = new MenuCanvas("Ground Pounder(TM)", 0xffffff, 0xff0000, 0x0000ff, 0xf0fafb, false);
        this.gameSavedScreen.setText("\n      GAME SAVED");
        this.gameSavedScreen.addCommand(this.okCommand);
        awaitSignal(0);
        showProgress(7);
        this.highScoreScreen = new HighScoreCanvas(this);
        awaitSignal(0);
        showProgress(8);
        // Polls every 100 ms until the game state reports ready.
        while (!this.gameCanvas.game.ready) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e2) {
            }
        }
        awaitSignal(0);
        showProgress(9);
        // Releases the splash image and requests garbage collection before the next image is
        // decoded, so both are not held at the same time.
        this.splashImage = null;
        System.gc();
        for (int i2 = 0; i2 < 3 && this.splashImage == null; i2++) {
            try {
                this.splashImage = Image.createImage("/intro.png");
            } catch (IOException e3) {
            }
        }
        // When the score store failed or hasSave is false, loading stops on the low-memory screen
        // with state 13, and the main menu is never opened from here.
        if (this.highScoreScreen.storeError || !this.gameCanvas.game.hasSave) {
            this.state = 13;
            this.display.setCurrent(this.lowMemoryScreen);
            return;
        }
        this.state = 1;
        awaitSignal(0);
        showProgress(10);
        // lastValue goes up by one on every exit command, so the first launches grant 3 continues:
        // lastValue 4 gives 3, while 5 or more gives 0.
        this.gameCanvas.game.continues = this.highScoreScreen.lastValue < 5 ? 3 : 0;
        try {
            // Keeps the intro image up for at least two seconds.
            Thread.sleep(2000);
        } catch (InterruptedException e4) {
        }
        while (!this.gameCanvas.isShown()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e5) {
            }
        }
        // A command handled during the wait may already have moved to another screen; the main
        // menu is shown only if state is still 1.
        if (this.state == 1) {
            this.state = 3;
            this.display.setCurrent(this.mainMenu);
            this.splashImage = null;
            this.pendingScreen = null;
        }
    }

    /**
     * notify wakes a single waiting thread, which is enough because only the loader thread calls
     * awaitSignal.
     */
    public final synchronized void signal(boolean active) {
        this.signaled = active;
        notify();
    }

    // Blocks until the MIDlet has been signaled as active.
    public final synchronized boolean awaitSignal(int timeout) {
        // A timeout of 0 waits with no limit; the loop re-checks the flag, so a wakeup from
        // signal(false) keeps the thread blocked, and the method can only return true.
        while (!this.signaled) {
            try {
                wait(timeout);
            } catch (InterruptedException e) {
            }
        }
        return this.signaled;
    }

    /**
     * Draws the loading screen: a white background, then the splash image at the top left with the
     * text and bar placed just below it.
     */
    public final void paintLoading(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, this.gameCanvas.getWidth(), this.gameCanvas.getHeight());
        if (this.splashImage == null) {
            return;
        }
        int textY = this.splashImage.getHeight() + 2;
        graphics.drawImage(this.splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // At step 10 only the image remains, with no Exit label or bar.
        if (this.loadProgress < 10) {
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
            int softKeyHeight = graphics.getFont().getHeight() + 2;
            graphics.setColor(0);
            graphics.drawString("Exit", this.gameCanvas.getWidth() - 2, this.gameCanvas.getHeight() - softKeyHeight, Graphics.TOP | Graphics.RIGHT);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            int lineHeight = graphics.getFont().getHeight() + 2;
            graphics.setColor(0x0000ff);
            graphics.drawString("Loading...", 10, textY, Graphics.TOP | Graphics.LEFT);
            // First pass draws the unfilled part (white, dark text), second the filled part (black, white text).
            for (int pass = 0; pass < 2; pass++) {
                // Clip for pass 0 is x from step*12 with width 170-step*17, and for pass 1 is x
                // from 0 with width step*17. At step 4, pass 0 paints white over x 48 to 149, then
                // pass 1 paints black over x 0 to 67. The "40%" label, centred at x 88, is redrawn
                // in each clip in the contrasting colour.
                graphics.setClip((1 - pass) * this.loadProgress * 12, textY + lineHeight, pass * this.loadProgress * 17 + (1 - pass) * (170 - this.loadProgress * 17), lineHeight);
                graphics.setColor((1 - pass) * 0xffffff);
                graphics.fillRect(0, textY + lineHeight, 170, lineHeight);
                graphics.setColor(pass * 0xffffff);
                graphics.drawString(this.loadProgress * 10 + "%", 88, textY + lineHeight + 2, Graphics.TOP | Graphics.HCENTER);
            }
            // Restores the full-canvas clip so later drawing is not confined to the bar.
            graphics.setClip(0, 0, this.gameCanvas.getWidth(), this.gameCanvas.getHeight());
        }
    }

    /**
     * State 102 tells startApp to launch the loader thread the first time it runs.
     */
    public GroundPounder() {
        this.newGameCommand = new Command("New Ga", Command.SCREEN, 1);
        this.exitCommand = new Command("Exit", Command.EXIT, 2);
        this.noCommand = new Command("No", Command.BACK, 2);
        this.yesCommand = new Command("Yes", Command.OK, 1);
        this.cancelCommand = new Command("Cancel", Command.BACK, 2);
        this.pendingAction = 0;
        this.lowMemoryExit = true;
        this.loadProgress = 0;
        this.splashImage = null;
        this.signaled = false;
        // The Display is looked up once here and reused for every setCurrent call.
        this.display = Display.getDisplay(this);
        this.state = 102;
    }

    /**
     * While loading (state 100 or more), resuming sets the signal so the loader continues, and the
     * first call moves 102 to 101 and starts the loader thread. After that, the screen matching
     * state is shown again.
     */
    public final void startApp() throws MIDletStateChangeException {
        if (this.state >= 100) {
            if (this.state == 100) {
                this.display.setCurrent(this.pendingScreen);
            }
            signal(true);
            if (this.state == 102) {
                this.state = 101;
                new Thread(this).start();
            }
            return;
        }
        if (this.state == 11) {
            this.display.setCurrent(this.nameEntryForm);
            return;
        }
        if (this.state == 12) {
            this.display.setCurrent(this.confirmScreen);
            return;
        }
        if (this.state == 13) {
            this.display.setCurrent(this.lowMemoryScreen);
            return;
        }
        if (this.state == 1) {
            this.display.setCurrent(this.gameCanvas);
            return;
        }
        if (this.state == 2) {
            this.display.setCurrent(this.helpScreen);
            return;
        }
        if (this.state == 3) {
            this.display.setCurrent(this.mainMenu);
            return;
        }
        if (this.state == 4) {
            this.display.setCurrent(this.aboutScreen);
            return;
        }
        if (this.state == 5) {
            this.display.setCurrent(this.highScoreScreen);
            // returnMode below zero is set after a champion entry in the high score table, and the
            // signal has to stay set while that table is shown.
            if (this.gameCanvas.game.returnMode < 0) {
                signal(true);
            }
            return;
        }
        if (this.state == 15) {
            this.display.setCurrent(this.noSaveScreen);
        } else if (this.state == 33) {
            this.display.setCurrent(this.gameSavedScreen);
        } else {
            // Any other state resumes play on the game canvas.
            this.gameCanvas.enterGame();
        }
    }

    public final void pauseApp() {
        // Nothing is suspended while state is still 100 or more.
        if (this.state < 100) {
            if (this.gameCanvas != null) {
                this.gameCanvas.suspend();
            } else {
                signal(false);
            }
        }
    }

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // After loading, gameCanvas.startLevel runs before shutdown, as on the exit command;
        // during loading, the signal is set so the loader thread is not left blocked.
        if (this.state < 100) {
            this.gameCanvas.startLevel();
        } else {
            signal(true);
        }
    }

    /**
     * An eight-line menu is the in-game version built by the pause command; this puts back the
     * seven-line start menu and swaps Back for Exit.
     */
    public final void resetMainMenu() {
        if (this.mainMenu.lineCount > 7) {
            this.mainMenu.setText("New Game\n" + "Load Game\n" + "Help\n" + "High Scores\n" + "Credits\n" + "About\n" + "Exit");
            this.mainMenu.removeCommand(this.backCommand);
            this.mainMenu.addCommand(this.exitCommand);
        }
    }

    /**
     * The order of branches matters: Cancel, OK on the high score table, and main-menu selections
     * rewrite command into newGame, exit, ok or help, and the later branches then handle the
     * rewritten command.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand && (displayable == this.noSaveScreen || displayable == this.confirmScreen)) {
            this.state = 3;
            this.display.setCurrent(this.mainMenu);
            return;
        }
        // Cancel clears the score and resumes the held action; with none held, it returns to the
        // main menu.
        if (command == this.cancelCommand) {
            this.gameCanvas.game.score = 0;
            if (this.pendingAction == 1) {
                command = this.newGameCommand;
            } else if (this.pendingAction == 2) {
                command = this.exitCommand;
            } else {
                this.pendingAction = 0;
                this.state = 3;
                this.display.setCurrent(this.mainMenu);
                return;
            }
            this.pendingAction = 0;
        } else if (command == this.okCommand && this.highScoreScreen == displayable) {
            if (this.pendingAction == 1) {
                command = this.newGameCommand;
            } else if (this.pendingAction == 2) {
                command = this.exitCommand;
            }
            this.pendingAction = 0;
            signal(false);
            this.gameCanvas.game.returnMode = 0;
        } else if (command == this.okCommand && (this.state == 1 || (this.state == 2 && this.helpScreen.fromGame == 0))) {
            this.state = 3;
            this.display.setCurrent(this.mainMenu);
            return;
        }
        if (command == this.selectCommand && this.mainMenu == displayable) {
            // Items are matched by the first letter of their label, so the same switch serves the
            // seven-line start menu and the eight-line in-game menu.
            switch (this.mainMenu.lines[this.mainMenu.selectedIndex].charAt(0)) {
                case 'A':
                    this.aboutScreen.scrollOffset = 0;
                    this.display.setCurrent(this.aboutScreen);
                    this.state = 4;
                    return;
                case 'C':
                    // 'C' is Continue at index 0 or Credits further down; Credits sets returnMode
                    // 1 so that OK on the game canvas later leads back to the menu. Both continue
                    // as OK, which reaches enterGame.
                    if (this.mainMenu.selectedIndex > 1) {
                        this.gameCanvas.game.returnMode = 1;
                    }
                    command = this.okCommand;
                    break;
                case 'E':
                    // Exit asks about saving only from the in-game menu, when canLoad is true and
                    // savedGame is false; the saved-game screen is reused with Yes and No in place
                    // of OK.
                    if (this.mainMenu.lineCount <= 7 || !this.gameCanvas.game.canLoad || this.gameCanvas.game.savedGame) {
                        command = this.exitCommand;
                        break;
                    } else {
                        this.gameSavedScreen.setText("\n\nDo you want to save the game?");
                        this.gameSavedScreen.removeCommand(this.okCommand);
                        this.gameSavedScreen.addCommand(this.yesCommand);
                        this.gameSavedScreen.addCommand(this.noCommand);
                        this.state = 33;
                        this.display.setCurrent(this.gameSavedScreen);
                        return;
                    }
                case 'H':
                    // "Help" and "High Scores" share the first letter 'H', so the second letter
                    // tells them apart.
                    if (this.mainMenu.lines[this.mainMenu.selectedIndex].charAt(1) == 'i') {
                        this.highScoreScreen.highlightRow = -1;
                        this.highScoreScreen.statusFlags = 0;
                        this.display.setCurrent(this.highScoreScreen);
                        this.state = 5;
                        return;
                    }
                    command = this.helpCommand;
                    break;
                case 'L':
                    if (this.gameCanvas.game.loadSavedGame()) {
                        this.gameCanvas.game.continues = 0;
                        command = this.okCommand;
                        break;
                    } else {
                        this.state = 15;
                        this.display.setCurrent(this.noSaveScreen);
                        return;
                    }
                case 'N':
                    command = this.newGameCommand;
                    break;
                case 'S':
                    // With canLoad false, command becomes null, which matches none of the later
                    // branches, so the selection does nothing.
                    if (!this.gameCanvas.game.canLoad) {
                        command = null;
                        break;
                    } else if (!this.gameCanvas.game.saveGame()) {
                        // A failed save clears lowMemoryExit, so OK on the low-memory screen
                        // resumes the game instead of exiting.
                        this.lowMemoryExit = false;
                        this.state = 13;
                        this.display.setCurrent(this.lowMemoryScreen);
                        return;
                    } else {
                        this.state = 33;
                        this.display.setCurrent(this.gameSavedScreen);
                        return;
                    }
            }
        }
        // After a successful save, the screen shows "GAME SAVED" with only Exit, and state stays
        // 33.
        if (command == this.yesCommand) {
            if (this.gameCanvas.game.saveGame()) {
                this.gameSavedScreen.setText("\n      GAME SAVED");
                this.gameSavedScreen.removeCommand(this.yesCommand);
                this.gameSavedScreen.removeCommand(this.noCommand);
                this.gameSavedScreen.addCommand(this.exitCommand);
                return;
            }
            this.lowMemoryExit = false;
            this.state = 13;
            this.display.setCurrent(this.lowMemoryScreen);
            return;
        }
        if (command == this.noCommand) {
            command = this.exitCommand;
        }
        if (command == this.okCommand && (this.aboutScreen == displayable || this.highScoreScreen == displayable)) {
            this.gameCanvas.game.returnMode = 0;
            this.state = 3;
            signal(false);
            if (this.highScoreScreen == displayable) {
                // Flushes any pending repaint of the table before the display switches away.
                this.highScoreScreen.serviceRepaints();
            }
            this.display.setCurrent(this.mainMenu);
            return;
        }
        if (command == this.okCommand && this.gameCanvas == displayable) {
            // A nonzero returnMode (set by Credits or cleared elsewhere) sends OK back to the main
            // menu; otherwise phase is set to -100 and the signal is raised.
            if (this.gameCanvas.game.returnMode != 0) {
                this.gameCanvas.game.returnMode = 0;
                this.state = 3;
                signal(false);
                this.display.setCurrent(this.mainMenu);
            } else {
                this.gameCanvas.game.phase = -100;
                signal(true);
            }
            return;
        }
        if (command == this.okCommand && this.lowMemoryScreen == displayable) {
            if (this.lowMemoryExit) {
                command = this.exitCommand;
            }
            this.lowMemoryExit = true;
        }
        if (command == this.newGameCommand) {
            // A score that would enter the table is handled first through showConfirm, with the
            // new game held in pendingAction; this check is skipped when the command comes from
            // the table itself.
            if (this.highScoreScreen != displayable && this.highScoreScreen.findRank(this.gameCanvas.game.score) >= 0) {
                this.pendingAction = 1;
                this.gameCanvas.game.showConfirm();
                return;
            }
            signal(false);
            this.gameCanvas.game.returnMode = 0;
            this.gameCanvas.game.continues--;
            this.gameCanvas.newGame();
            this.gameCanvas.enterGame();
            return;
        }
        if (command == this.okCommand || command == this.backCommand) {
            if (this.nameEntryForm == displayable) {
                // A name that is empty after newlines become spaces and trimming is refused, and
                // the form stays open.
                if (this.gameCanvas.game.nameField.getString().replace('\n', ' ').trim().length() == 0) {
                    return;
                }
                this.highScoreScreen.addScore(this.gameCanvas.game.nameField.getString(), this.gameCanvas.game.score);
                this.gameCanvas.newGame();
                this.state = 5;
                this.display.setCurrent(this.highScoreScreen);
                // The champion flag 0x10 of statusFlags keeps the game loop signalled while the
                // table is shown, and returnMode -1 records this for startApp.
                if ((this.highScoreScreen.statusFlags & 0x10) != 0) {
                    this.gameCanvas.game.returnMode = -1;
                    signal(true);
                }
                return;
            }
            // Any other OK or Back, such as Back on the in-game menu or OK on help opened from the
            // game, resumes play.
            this.gameCanvas.enterGame();
            return;
        } else if (command == this.helpCommand && (displayable != this.gameCanvas || this.gameCanvas.game.phase != 17)) {
            pauseApp();
            this.display.setCurrent(this.helpScreen);
            // Recorded so that OK on help returns to the game when help was opened from it, and to
            // the menu otherwise.
            this.helpScreen.fromGame = displayable == this.gameCanvas ? 1 : 0;
            this.state = 2;
            return;
        } else if (command != this.pauseCommand || this.gameCanvas.game.phase == 17) {
            if (command != this.exitCommand) {
                return;
            }
            if (this.confirmScreen == displayable) {
                this.state = 3;
                this.display.setCurrent(this.mainMenu);
                return;
            } else if (this.highScoreScreen == null) {
                notifyDestroyed();
                return;
            } else {
                this.highScoreScreen.lastValue++;
                if (this.state < 100 && this.highScoreScreen != displayable && this.highScoreScreen.findRank(this.gameCanvas.game.score) >= 0) {
                    this.pendingAction = 2;
                    this.gameCanvas.game.showConfirm();
                    return;
                }
                // Below state 13 a failed score store is retried once; if it still fails, exit is
                // abandoned for the low-memory screen.
                if (this.state < 13 && this.highScoreScreen.storeError) {
                    this.highScoreScreen.save();
                    if (this.highScoreScreen.storeError) {
                        this.display.setCurrent(this.lowMemoryScreen);
                        this.state = 13;
                        return;
                    }
                }
                if (this.highScoreScreen != null) {
                    this.highScoreScreen.save();
                }
                if (this.state < 100) {
                    this.gameCanvas.startLevel();
                }
                notifyDestroyed();
                return;
            }
        } else {
            // Pausing turns the main menu into the eight-line in-game menu; it is rebuilt only
            // when it still has seven lines, so repeated pauses keep the same list.
            pauseApp();
            this.mainMenu.scrollOffset = 0;
            this.mainMenu.selectedIndex = 0;
            if (this.mainMenu.lineCount < 8) {
                this.mainMenu.setText("Continue\n" + "New Game\n" + "Save Game\n" + "Load Game\n" + "High Scores\n" + "Credits\n" + "About\n" + "Exit");
                this.mainMenu.removeCommand(this.exitCommand);
                this.mainMenu.addCommand(this.backCommand);
            }
            this.display.setCurrent(this.mainMenu);
            this.state = 3;
            return;
        }
    }
}
