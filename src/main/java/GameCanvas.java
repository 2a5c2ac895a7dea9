/*
 * Runs the game's front end on one canvas: loading bar, sound prompt, intro, main and pause menus,
 * paged story, instruction and about text, a local top-score table and an online scorecard. All
 * screens are driven by the shared static OneManArmy.state. paint draws the screen for the current
 * state, and transitional states reload assets, pick the next state and hand the display back.
 * keyPressed and handleSelect change that state in response to keys, and the text screens page
 * through drawPagedText using a scrollOffset that UP and DOWN adjust. submitScore and
 * fetchScoreboard talk to the score server over HTTP, and what they parse is drawn by the
 * scorecard state 255.
 */
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameCanvas extends Canvas {
	OneManArmy midlet;
	int frameCount;
	/**
	 * Recomputed by every drawPagedText call as the number of pages the current text needs, so it
	 * only holds for the screen drawn last.
	 */
	private int pageCount = 0;
	
	private Image loadingImage;	
	private Image introImage;
	private Image menuBackground;
	private Image soundImage;
	private Image volumeOffImage;
	private Image volumeOnImage;
	/**
	 * 1-based page number for drawPagedText. UP and DOWN move it on the text states, drawPagedText
	 * clamps it into 1..pageCount, and handleSelect sets it to 0, which the clamp turns back into
	 * page 1.
	 */
	private int scrollOffset = 0;
	/**
	 * Frame counter shared by the loading bar (state 0) and the white fades (8888, 88888). Each
	 * paint adds 5, and at 120 it is reset and the state advances, so each of these screens lasts
	 * 24 paints. The byte range tops out at 127, so 120 is still reachable.
	 */
	private byte fadeStep = 0;
	
	boolean submitting = false;
	/**
	 * Set when state 15 returns to the menu. While true, state 20 skips the story text and goes
	 * straight to the asset loader. Play Again and the pause menu's New Game clear it.
	 */
	private boolean hasSavedGame = false;
	/**
	 * Slot 5 receives the score screen's label when a declined submission still beats one of the
	 * first five scores.
	 */
	String[] playerInitials = { "A", "B", "C", "D", "E", "F" };
	/**
	 * Slots 0 to 4 are the table drawn in state 23. Slot 5 is overwritten with the last finished
	 * score whenever the player declines to submit.
	 */
	int[] highScores = new int[6];
	private int[] scores = { 1, 1, 1, 1, 1, 1 };
	/**
	 * Positions matter. handleSelect turns selection 1, 3, 4, 5 and 6 into state selection + 20,
	 * and item 2 doubles as the sound toggle whose text is compared. Item 0 is rewritten to
	 * "Continue" or "Play Again" by the transitional states, and handleSelect branches on that
	 * exact text.
	 */
	private String[] menuItems = { "Start Game", "Instructions", "Sound On", "Top Score", "Global Scorecard", "About Examplesoft", "Exit" };
	private String[] pauseItems = { "Continue", "New Game", "Main Menu", "Exit" };
	private String[] textLines;
	private String[] keys = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private int menuSelection;		// Current menu selection
	private int pauseSelection;
	/**
	 * Set to 2 whenever the display is handed to the asset loader and to 0 when the transitional
	 * states hand it back to this canvas.
	 */
	int displayMode;

	/**
	 * Volume step from 0 to 5, changed with LEFT and RIGHT while the menu cursor is on item 2. The
	 * menu scales it by 20 into the 0..100 range that VolumeControl.setLevel takes, and by 5 into
	 * the width in pixels of the lit volume bar.
	 */
	private int volume = 5;
	/**
	 * Cycles through 0, 1 and 2 with UP and DOWN while the state is 7777, wrapping at both ends.
	 */
	private int difficulty;
	private int entryCount;
	/**
	 * Entry text returned by fetchScoreboard and drawn by state 255, indexed from rankPage.
	 */
	private StringBuffer[] rankNames;
	/**
	 * Eleven score buffers filled by fetchScoreboard. Index 0 stays empty because scores are
	 * stored from index 1.
	 */
	private StringBuffer[] rankScores;
	/**
	 * Upper-cased first entry of the scorecard reply when it carries the player's rank line,
	 * otherwise null. State 255 uses it to decide whether the first entry is a header.
	 */
	private String playerRank;
	private String[] names;
	/**
	 * Raw entries split out of the submit reply by parseResponse; names holds the same entries
	 * with their escapes decoded.
	 */
	private String[] entries;
	private String playerName;
	private String playerEmail;
	
	/**
	 * Volume control of the current MIDI player. It is replaced whenever a new player is built, so
	 * it never points at a closed player once loadAssets has succeeded.
	 */
	private VolumeControl vc=null;
	private String response;
	private String url;
	private HttpConnection c = null;
	private Player player;
	private InputStream musicStream;
	/**
	 * Scorecard page offset, kept between 0 and 5 by the UP and DOWN handlers. handleSelect resets
	 * it to 0.
	 */
	private int rankPage;

	/**
	 * Drops references to the images and closes and drops the music player. loadAssets recreates
	 * only the player and the menu background.
	 */
	public void releaseResources() {
	    loadingImage = null;
	    introImage = null;
	    menuBackground = null;
	    musicStream = null;
	    // The player is closed before its reference is dropped so that the audio device is freed
	    // rather than left to the collector.
	    if (player != null) 
	        player.close();
	    player = null;
	    soundImage = null;
	    System.gc();
	}

	/**
	 * Unloads the asset loader's game resources, marks the loader ready, then builds a new MIDI
	 * player from intro.mid and reloads the menu background. An unload failure is only printed,
	 * and ready is set anyway. The menu image is loaded after the player in the same try, so a
	 * failing player also leaves menuBackground as it was.
	 */
	private void loadAssets() {
	    AssetLoader loader = midlet.assetLoader;
	    try {
	        loader.unload();
	        System.gc();
	    } catch (Exception e) {
	        System.out.println("Error in image loading" + e);
	    }
	    loader.ready = true;
	    try {
	        musicStream = getClass().getResourceAsStream("/intro.mid");
	        // Any earlier player is closed first so two realized players never hold the device at
	        // once.
	        if (player != null) 
	            player.close();
	        player = Manager.createPlayer(musicStream, "audio/midi");
	        player.realize();
	        vc = (VolumeControl) player.getControl("VolumeControl");
	        menuBackground = Image.createImage("/menubg.png");
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * Loads every screen image and the intro music up front. All loads share one try, so a failure
	 * skips everything after it. For example, if sound.png is missing, both volume images and the
	 * player stay null.
	 */
	public GameCanvas(OneManArmy midlet) {
	    this.midlet = midlet;
	    try {
	        loadingImage = Image.createImage("/loading.png");
	        introImage = Image.createImage("/intro.png");
	        soundImage = Image.createImage("/sound.png");
	        volumeOffImage = Image.createImage("/vol0.png");
	        volumeOnImage = Image.createImage("/vol1.png");
	        musicStream = getClass().getResourceAsStream("/intro.mid");
	        player = Manager.createPlayer(musicStream, "audio/midi");
	        player.realize();
	        vc = (VolumeControl) player.getControl("VolumeControl");
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * Clears the drawing area, then draws and advances whatever OneManArmy.state calls for.
	 * Several states change the state or the display from inside paint, so each repaint can move
	 * the front end one step along.
	 */
	public final void paint(Graphics g) {
	    g.setClip(0, 0, midlet.screenWidth, midlet.screenHeight);
	    g.setFont(midlet.font);
	    g.setColor(0, 0, 0);
	    // The fill uses a fixed 320 by 320 area rather than the screen size, so screens larger
	    // than that keep whatever was drawn outside it.
	    g.fillRect(0, 0, 320, 320);
	    switch (OneManArmy.state) {
	        case 0:
	            g.setColor(255, 255, 255);
	            g.fillRect(0, 0, midlet.screenWidth, 320);
	            g.drawImage(loadingImage, midlet.screenWidth / 2, midlet.screenHeight / 2, 3);
	            g.setColor(255, 255, 255);
	            // The bar is 120 px wide and centred at screenWidth/2 - 60. Its red part is
	            // fadeStep pixels wide, growing 5 px per paint until the full 120, after which the
	            // sound prompt (101) follows.
	            g.fillRect((midlet.screenWidth / 2 - 60), midlet.screenHeight - 20, 120, 10);
	            g.setColor(255, 0, 0);
	            g.fillRect((midlet.screenWidth / 2 - 60), midlet.screenHeight - 20, fadeStep, 10);
	            g.setColor(0, 0, 0);
	            g.drawRect((midlet.screenWidth / 2 - 60), midlet.screenHeight - 20, 120, 10);
	            fadeStep = (byte) (fadeStep + 5);
	            if (fadeStep >= 120) {
	                fadeStep = 0;
	                OneManArmy.state = 101;
	            }
	            break;
	        case 1:
	            // start is re-issued on every paint while sound is on, and any media exception is
	            // swallowed, so a failing player only means silence.
	            if (midlet.muted == 0) {
	                try {
	                    player.start();
	                } catch (Exception e) {}
	            }
	            g.drawImage(introImage, 0, 0, 20);
	            break;
	        case 2:
	            if (midlet.muted == 0) {
	                try {
	                    player.start();
	                } catch (Exception e) {}
	            }
	            g.drawImage(menuBackground, 0, 0, 20);
	            // Rows are 20 px tall and start at y 65 with the text 1 px above. For example,
	            // item 3 is filled from y 125 and its text is drawn at y 124. Rows alternate two
	            // greys, and the selected one is dark red.
	            for (int i = 0; i < menuItems.length; i++) {
	                if (i % 2 == 0) {
	                    g.setColor(53, 53, 53);
	                } else {
	                    g.setColor(40, 40, 40);
	                }
	                if (i == menuSelection) {
	                    g.setColor(116, 0, 0);
	                    midlet.textRenderer.setStyle(1);
	                }
	                g.fillRect(0, (i * 20) + 65, midlet.screenWidth, 20);
	                midlet.textRenderer.drawText(g, menuItems[i], 10, (i * 20) + 60 + 4, 20);
	            }
	            // Applied on every menu paint, so a LEFT or RIGHT press takes effect on the next
	            // repaint; volume 3 gives level 60.
	            vc.setLevel(volume * 20);
	            
	            if (midlet.muted == 0) {
	                g.drawImage(volumeOffImage, 79, 105, 20);
	                // The clip exposes only 5 * volume pixels of the lit bar drawn over the unlit
	                // one. Volume 5 shows 25 px and volume 0 shows none. The full-screen clip is
	                // restored right after so later drawing is not cut off.
	                g.setClip(88, 106, 5 * volume, 15);
	                g.drawImage(volumeOnImage, 88, 106, 20);
	                g.setClip(0, 0, midlet.screenWidth, midlet.screenHeight);
	            }
	            break;
	        case 9:
	            g.drawImage(menuBackground, 0, 0, 20);
	            break;
	        case 13:
	            g.setColor(0, 0, 0);
	            g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
	            g.drawImage(menuBackground, 0, 0, 20);
	            // Submission prompt. keyPressed handles its soft keys: '*' opens the score entry
	            // screen and '#' records the score locally and returns to the menu.
	            textLines = new String[]{"Submit your score to ", "compete with gamers", "all round the globe.","(This feature will", "depend on carrier ", "networks and handset", "compatibility.)"};
	            drawPagedText(g, textLines, 20, 60, 9, 15, 1);
	            g.setColor(0, 0, 0);
	            g.fillRect(0, midlet.screenHeight - 20, midlet.screenWidth, 20);
	            midlet.textRenderer.setStyle(1);
	            midlet.textRenderer.drawText(g, "Yes(*)", 2, midlet.screenHeight - 4, 36);
	            midlet.textRenderer.drawText(g, "No(#)", midlet.screenWidth - 2, midlet.screenHeight - 4, 40);
	            break;
	        case 15:
	            // Transitional state: after a paused game it reloads the menu assets, offers
	            // "Continue" as item 0 and marks a saved game, so the menu's first item resumes
	            // play through the asset loader.
	            drawLoading(g);
	            loadAssets();
	            menuItems[0] = "Continue";
	            hasSavedGame = true;
	            pauseSelection = 0;
	            OneManArmy.state = 2;
	            displayMode = 0;
	            midlet.display.setCurrent(midlet.gameCanvas);
	            break;
	        case 16:
	            // States 16 to 19 and 9999 repeat the same reload and differ only in the label
	            // given to item 0 and the state entered next (13 for the submit prompt, 9 or 910
	            // for a plain background screen).
	            drawLoading(g);
	            releaseResources();
	            loadAssets();
	            menuItems[0] = "Play Again";
	            OneManArmy.state = 13;
	            displayMode = 0;
	            midlet.display.setCurrent(midlet.gameCanvas);
	            break;
	        case 17:
	            releaseResources();
	            loadAssets();
	            drawLoading(g);
	            menuItems[0] = "Play Again";
	            displayMode = 0;
	            OneManArmy.state = 9;
	            midlet.display.setCurrent(midlet.gameCanvas);
	            break;
	        case 18:
	            drawLoading(g);
	            releaseResources();
	            loadAssets();
	            menuItems[0] = "Continue";
	            displayMode = 0;
	            OneManArmy.state = 13;
	            midlet.display.setCurrent(midlet.gameCanvas);
	            break;
	        case 19:
	            drawLoading(g);
	            releaseResources();
	            loadAssets();
	            menuItems[0] = "Play Again";
	            displayMode = 0;
	            OneManArmy.state = 13;
	            midlet.display.setCurrent(midlet.gameCanvas);
	            break;
	        case 20:
	            // Without a saved game this shows the story with music. With one, the story is
	            // skipped and the display goes straight to the asset loader.
	            if (!hasSavedGame) {
	                if (midlet.muted == 0) {
	                    try {
	                        player.start();
	                    } catch (Exception e) {}
	                }
	                g.drawImage(menuBackground, 0, 0, 20);
	                textLines = new String[] { 
	                	"As the scourge of", 
	                	"terrorism takes over", 
	                	"the world city by", 
	                	"city, it is time to", 
	                	"unleash a force to", 
	                	"reclaim and cleanse", 
	                	"our cities, a one man", 
	                	"force who knows no", 
	                	"fear or danger, cause",
	                	"when the going gets", 
	                	"tough, nothing or no", 
	                	"one can stop the", 
	                	"One Man Army." };
	                // 13 lines at 8 per page make 2 pages, the second holding 5 lines.
	                drawPagedText(g, textLines, 20, 70, 8, 15, 1);
	                break;
	            }
	            displayMode = 2;
	            midlet.display.setCurrent(midlet.assetLoader);
	            break;
	        case 21:
	            if (midlet.muted == 0) {
	                try {
	                    player.start();
	                } catch (Exception e) {}
	            }
	            g.drawImage(menuBackground, 0, 0, 20);
	            midlet.textRenderer.setStyle(1);
	            g.setColor(116, 0, 0);
	            g.fillRect(0, 60, midlet.screenWidth, 20);
	            midlet.textRenderer.drawText(g, menuItems[1], 20, 60, 20);
	            g.setColor(0, 0, 0);
	            g.fillRect(0, midlet.screenHeight - 20, midlet.screenWidth, 20);
	            midlet.textRenderer.setStyle(1);
	            midlet.textRenderer.drawText(g, "Back(#)", midlet.screenWidth, (midlet.screenHeight - 20) + 1, 24);
	            textLines = new String[] { "Use your mobile", "keypad or joystick ", "to control the cross", "hairs of your gun", "and press 5/joystick ", "to shoot down the", "enemy. You need to", "kill a minimum number", "of enemy combatants", "to move to the", "next level" };
	            // 11 lines at 6 per page make 2 pages.
	            drawPagedText(g, textLines, 15, 85, 6, 17, 1);
	            break;
	        case 23:
	            g.drawImage(menuBackground, 0, 0, 20);
	            midlet.textRenderer.setStyle(1);
	            midlet.textRenderer.drawText(g, menuItems[3], midlet.screenWidth / 2, 45, 17);
	            g.setColor(153, 153, 153);
	            g.fillRect(10, 65, midlet.screenWidth - 20, 150);
	            for (int row = 0; row < 3; row++) {
	                g.setColor(0, 0, 0);
	                g.fillRect(15, (row * 40) + 70, midlet.screenWidth - 30, 20);
	            }
	            for (int row = 0; row < 3; row++) {
	                g.setColor(91, 91, 91);
	                g.fillRect(15, ((row * 40) + 70) + 20, midlet.screenWidth - 30, 20);
	            }
	            int rowY = 85;
	            midlet.textRenderer.setStyle(1);
	            midlet.textRenderer.drawText(g, "Rank", 20, 67, 20);
	            midlet.textRenderer.drawText(g, "Score", 100, 67, 20);
	            // Draws only slots 0 to 4, one 20 px row each from y 86 down. Slot 5, which holds
	            // the latest score, is not shown.
	            for (int i = 0; i < highScores.length - 1; i++) {
	                midlet.textRenderer.drawText(g, String.valueOf(i + 1), 25, rowY + 1, 20);
	                midlet.textRenderer.drawText(g, String.valueOf(highScores[i]), 100, rowY + 1, 20);
	                rowY += 20;
	            }
	            g.setColor(255, 255, 255);
	            // White divider between the rank and score columns.
	            g.fillRect(70, 65, 2, 150);
	            g.setColor(0, 0, 0);
	            g.fillRect(0, midlet.screenHeight - 15, midlet.screenWidth, 20);
	            midlet.textRenderer.setStyle(1);
	            midlet.textRenderer.drawText(g, "Back(#)", midlet.screenWidth - 2, midlet.screenHeight - 1, 40);
	            break;
	        case 24:
	            if (midlet.muted == 0) {
	                try {
	                    player.start();
	                } catch (Exception e) {}
	            }
	            g.drawImage(menuBackground, 0, 0, 20);
	            g.setColor(116, 0, 0);
	            g.fillRect(0, 60, midlet.screenWidth, 20);
	            midlet.textRenderer.setStyle(1);
	            midlet.textRenderer.drawText(g, menuItems[4], midlet.screenWidth / 2, 60, 17);
	            // Information page only. Pressing '*' or FIRE here reaches handleSelect, which
	            // downloads the scorecard and moves to state 255.
	            textLines = new String[] { "Retrieval of Global", "Scorecard will depend", "on carrier networks", "and handset", "compatibility" };
	            drawPagedText(g, textLines, 20, 85, 10, 17, 1);
	            g.setColor(0, 0, 0);
	            g.fillRect(0, midlet.screenHeight - 20, midlet.screenWidth, 20);
	            midlet.textRenderer.setStyle(1);
	            midlet.textRenderer.drawText(g, "Continue(*)", 5, (midlet.screenHeight - 20) + 1, 20);
	            midlet.textRenderer.drawText(g, "Back(#)", midlet.screenWidth - 5, (midlet.screenHeight - 20) + 1, 24);
	            break;
	        case 25:
	            g.drawImage(menuBackground, 0, 0, 20);
	            g.setColor(116, 0, 0);
	            g.fillRect(0, 58, midlet.screenWidth, 20);
	            midlet.textRenderer.setStyle(1);
	            midlet.textRenderer.drawText(g, menuItems[5], 20, 58, 20);
	            textLines = new String[] { "Did you know that", "Fugu is a fatal", 
	            		"delicacy? Now", 
	            		"experience the same", 
	            		"heart pounding but", 
	            		"yet deliciously", 
	            		"prepared menu of", 
	            		"games @ www.", 
	            		"examplesoft.example.", 
	            		"What are you waiting ", 
	            		"for? Get Hooked!" };
	         	g.setColor(0, 0, 0);
	            g.fillRect(0, midlet.screenHeight - 20, midlet.screenWidth, 20);
	            midlet.textRenderer.setStyle(1);
	            midlet.textRenderer.drawText(g, "Back(#)", midlet.screenWidth, (midlet.screenHeight - 20) + 1, 24);
	            // The text is drawn after the bottom bar, so with 6 lines at 17 px from y 80 it
	            // ends above the bar on common screen heights.
	            drawPagedText(g, textLines, 20, 80, 6, 17, 1);
	           
	            break;
	        case 26:
	            if (midlet.muted == 0) {
	                try {
	                    player.stop();
	                } catch (Exception e) {}
	            }
	            // Exit path chosen from the menu (item 6 gives state 26) or the pause menu. Music
	            // is stopped first only when it was playing.
	            midlet.destroyApp(false);
	            midlet.notifyDestroyed();
	            break;
	        case 100:
	            if (midlet.muted == 0) {
	                try {
	                    player.start();
	                } catch (Exception e) {}
	            }
	            g.drawImage(menuBackground, 0, 0, 20);
	            // Items are stacked every 20 px from y 134, and the selected one is drawn in style
	            // 0 to set it apart from the others.
	            for (int i = 0; i < pauseItems.length; i++) {
	                if (i != pauseSelection) {
	                    midlet.textRenderer.setStyle(1);
	                } else {
	                    midlet.textRenderer.setStyle(0);
	                }
	                midlet.textRenderer.drawText(g, pauseItems[i], 17, 130 + (i * 20) + 4, 20);
	            }
	            break;
	        
	        case 101:// audio settings at the beginning only
	            // '*' or FIRE keeps sound on and moves to the intro (state 1). '#' sets the item 2
	            // label to "Sound Off" and mutes before the intro.
	            g.setColor(255, 255, 255);
	            g.fillRect(0, 0, midlet.screenWidth, 320);
	            g.drawImage(soundImage, midlet.screenWidth / 2, midlet.screenHeight / 2, 3);
	            g.setColor(0, 0, 0);
	            g.fillRect(0, midlet.screenHeight - 20, midlet.screenWidth, 20);
	            midlet.textRenderer.setStyle(1);
	            midlet.textRenderer.drawText(g, "Yes(*)", 5, (midlet.screenHeight - 20) + 1, 20);
	            midlet.textRenderer.drawText(g, "No(#)", midlet.screenWidth - 5, (midlet.screenHeight - 20) + 1, 24);
	            break;
	        case 255:
	            g.drawImage(menuBackground, 0, 0, 20);
	            g.setColor(0, 0, 0);
	            g.fillRect(10, 70, midlet.screenWidth - 20, 130);
	            midlet.textRenderer.setStyle(1);
	            midlet.textRenderer.drawText(g, "GLOBAL SCORECARD", midlet.screenWidth / 2, 50, 17);
	            // With a rank line, it is drawn at the top and nameIndex starts at 1, so the
	            // header entry is not repeated as a row.
	            int rankY = 75;
	            for (int row = 0; row < 3; row++) {
	                g.setColor(153, 153, 153);
	                g.fillRect(15, (row * 40) + 75, midlet.screenWidth - 30, 20);
	            }
	            for (int row = 0; row < 3; row++) {
	                g.setColor(91, 91, 91);
	                g.fillRect(15, ((row * 40) + 75) + 20, midlet.screenWidth - 30, 20);
	            }
	            int nameY = 96;
	            int scoreY = 96;
	            int nameIndex = 0;
	            int maxItems=5;
	            int startItem=0;
	            if (playerRank != null) {
	            	maxItems=6;
	            	startItem = 1;
	                midlet.textRenderer.drawText(g, playerRank, midlet.screenWidth / 2, rankY, 17);

	            }
			try {
				int scoreIndex=1;
				// Names are indexed from rankPage + nameIndex and scores from rankPage +
				// scoreIndex. scoreIndex starts at 1 to match the 1-based score slots. When a rank
				// line exists, nameIndex starts at 1 to skip it and maxItems rises to 6, so five
				// rows are drawn either way. An out-of-range index ends the rows early through the
				// catch.
				for (nameIndex = startItem; nameIndex < maxItems; nameIndex++) {
					midlet.textRenderer.drawText(g, rankNames[rankPage+nameIndex].toString(), 20, nameY + 1, 20);
					midlet.textRenderer.drawText(g, rankScores[scoreIndex+rankPage].toString(), midlet.screenWidth - 20 - 5, scoreY + 1, 24);
					scoreIndex++;
					nameY += 20;
					scoreY += 20;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	            g.setColor(0, 0, 0);
	            g.fillRect(0, midlet.screenHeight - 15, midlet.screenWidth, 20);
	            midlet.textRenderer.drawText(g, "Back(#)", midlet.screenWidth - 2, midlet.screenHeight - 1, 40);
	            // The arrows mirror the 0..5 bounds that the UP and DOWN handlers put on rankPage.
	            if (rankPage > 0) 
	                midlet.textRenderer.drawText(g, "{", midlet.screenWidth / 2, midlet.screenHeight - 7, 33);
	            if (rankPage < 5) 
	                midlet.textRenderer.drawText(g, "}", midlet.screenWidth / 2, midlet.screenHeight - 7, 17);
	            break;
	        case 7778:
	            if (midlet.muted == 0) {
	                try {
	                    player.stop();
	                } catch (Exception e) {}
	            }
	            // Starts a game: stops the music, bumps the shared counter and primes the asset
	            // loader at phase 1 with progress 0 and target 20 before handing it the display.
	            midlet.counter.count++;
	            g.setColor(255, 255, 255);
	            g.drawString("LOADING...", midlet.screenWidth / 2, midlet.screenHeight / 2 - 15, 17);
	            midlet.assetLoader.phase = 1;
	            midlet.assetLoader.progress = 0;
	            midlet.assetLoader.target = 20;
	            displayMode = 2;
	            midlet.display.setCurrent(midlet.assetLoader);
	            break;
	        case 8888:
	            g.setColor(255, 255, 255);
	            g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
	            // White fade of 24 paints, 5 per paint up to 120, before the intro screen. State
	            // 88888 below does the same before the story.
	            fadeStep = (byte) (fadeStep + 5);
	            if (fadeStep >= 120) {
	                fadeStep = 0;
	                OneManArmy.state = 1;
	            }
	            break;
	        case 9999:
	            drawLoading(g);
	            releaseResources();
	            loadAssets();
	            menuItems[0] = "Play Again";
	            displayMode = 0;
	            OneManArmy.state = 910;
	            midlet.display.setCurrent(midlet.gameCanvas);
	            break;
	        case 11112:
	            if (midlet.muted == 0) {
	                try {
	                    player.stop();
	                } catch (Exception e) {}
	            }
	            // Leaving the intro: music stops, fadeStep is reset for the next fade, and a fresh
	            // player and menu background are loaded before the main menu.
	            fadeStep = 0;
	            releaseResources();
	            loadAssets();
	            OneManArmy.state = 2;
	            break;
	        case 88888:
	            g.setColor(255, 255, 255);
	            g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
	            fadeStep = (byte) (fadeStep + 5);
	            if (fadeStep >= 120) {
	                fadeStep = 0;
	                OneManArmy.state = 20;
	            }
	            break;
	        case 910:
	            g.drawImage(menuBackground, 0, 0, 20);
	            break;
	        case 999:
	            drawLoading(g);
	            break;
	        default:
	            break;
	    }
	    g.setColor(0, 0, 0);
	    // Blacks out a 240 px wide strip below row 320, which the 320 by 320 clear at the top does
	    // not reach.
	    g.fillRect(0, 320, 240, 50);
	}


	public final void refresh() {
	    // Only the top 320 by 320 area is requested, matching the region paint clears.
	    repaint(0, 0, 320, 320);
	}

	public final void keyPressed(int keyCode) {
	    // getGameAction maps both keypad and joystick codes to UP, DOWN, LEFT, RIGHT and FIRE.
	    // Codes with no game action fall through to the soft-key handling in default.
	    switch (getGameAction(keyCode)) {
	        case UP:
	            if (OneManArmy.state == 2) {
	                // Wraps upward: from item 0 the cursor jumps to item 6, the last of the seven
	                // entries. The pause menu wraps the same way from 0 to 3.
	                menuSelection = menuSelection <= 0 ? menuSelection + (menuItems.length - 1) : menuSelection - 1;
	                return;
	            } else if (OneManArmy.state == 100) {
	                pauseSelection = pauseSelection <= 0 ? pauseSelection + (pauseItems.length - 1) : pauseSelection - 1;
	                return;
	            } else if (OneManArmy.state != 99999) {
	                if (OneManArmy.state == 255) {
	                    if (rankPage > 0) 
	                        rankPage--;
	                    return;
	                }
	                if (OneManArmy.state == 7777) {
	                    if (difficulty > 0) 
	                        difficulty--;
	                    else 
	                        difficulty = 2;
	                    return;
	                }
	                // Only the paged text states scroll. drawPagedText clamps the offset on the
	                // next paint, so extra presses past the first page have no lasting effect.
	                if (OneManArmy.state == 20 || OneManArmy.state == 210 || OneManArmy.state == 21 || OneManArmy.state == 212 || OneManArmy.state == 213 || OneManArmy.state == 214 || OneManArmy.state == 25) 
	                    scrollOffset--;
	                return;
	            } else {
	                return;
	            }
	        case LEFT:
	            // No state is checked here, so the volume changes whenever the menu cursor was
	            // last on item 2, even while another screen is showing.
	            if (menuSelection == 2 && volume > 0) {
	                volume--;
	                return;
	            }
	            return;
	        case RIGHT:
	            if (menuSelection == 2 && volume < 5) {
	                volume++;
	                return;
	            }
	            return;
	        case DOWN:
	            if (OneManArmy.state == 2) {
	                // Wraps downward: past item 6 the cursor returns to item 0.
	                menuSelection = menuSelection >= menuItems.length - 1 ? 0 : menuSelection + 1;
	                return;
	            } else if (OneManArmy.state == 100) {
	                pauseSelection = pauseSelection >= pauseItems.length - 1 ? 0 : pauseSelection + 1;
	                return;
	            } else if (OneManArmy.state == 255) {
	                if (rankPage < 5) 
	                    rankPage++;
	                return;
	            } else if (OneManArmy.state != 99999) {
	                if (OneManArmy.state == 7777) {
	                    if (difficulty < 2) 
	                        difficulty++;
	                    else 
	                        difficulty = 0;
	                    return;
	                }
	                if (OneManArmy.state == 20 || OneManArmy.state == 210 || OneManArmy.state == 21 || OneManArmy.state == 212 || OneManArmy.state == 213 || OneManArmy.state == 214 || OneManArmy.state == 25) 
	                    scrollOffset++;
	                return;
	            } else {
	                return;
	            }
	        case FIRE:
	            // On the prompt and game-over states FIRE does not select anything. Only state 9
	            // uses it, to move on to the submit prompt.
	            if (OneManArmy.state == 10 || OneManArmy.state == 7 || OneManArmy.state == 13 || OneManArmy.state == 11 || OneManArmy.state == 9) {
	                if (OneManArmy.state == 9) {
	                    OneManArmy.state = 13;
	                    midlet.display.setCurrent(midlet.gameCanvas);
	                    return;
	                }
	                return;
	            }
	            handleSelect();
	            return;
	        default:
	            // The other codes listed beside KEY_STAR and KEY_POUND are treated the same as '*'
	            // in this branch and as '#' in the next.
	            if (keyCode == -21 || keyCode == KEY_STAR || keyCode == 21 || keyCode == -6) {
	                // '*' on a submit prompt opens the score entry screen and marks a submission
	                // in progress. Those states then return without calling handleSelect.
	                if (OneManArmy.state == 11 || OneManArmy.state == 13) {
	                    submitting = true;
	                    midlet.display.setCurrent(midlet.scoreScreen);
	                }
	                if (OneManArmy.state == 10 || OneManArmy.state == 7 || OneManArmy.state == 13 || OneManArmy.state == 11) {
	                    return;
	                }
	                handleSelect();
	                return;
	            } else if (keyCode != -22 && keyCode != KEY_POUND && keyCode != 22 && keyCode != -7) {
	                return;
	            } else {
	                // '#' is the back key. It leaves the text and score screens for the main menu,
	                // mutes from the sound prompt, or declines a submission.
	                if (OneManArmy.state == 24 || OneManArmy.state == 21 || OneManArmy.state == 23 || OneManArmy.state == 25 || OneManArmy.state == 255) {
	                    OneManArmy.state = 2;
	                    return;
	                } else if (OneManArmy.state == 101) {
	                    menuItems[2] = "Sound Off";
	                    midlet.muted = 1;
	                    OneManArmy.state = 1;
	                    return;
	                } else if (OneManArmy.state == 13) {
	                    submitting = false;
	                    // The finished score is taken from the asset loader's progress value. It
	                    // is compared with the first five slots, and if it equals or beats any of
	                    // them, the score screen's label is stored as the initials for slot 5.
	                    highScores[5] = midlet.assetLoader.progress;
	                    if (midlet.assetLoader.progress >= highScores[0] || midlet.assetLoader.progress >= highScores[1] || midlet.assetLoader.progress >= highScores[2] || midlet.assetLoader.progress >= highScores[3] || midlet.assetLoader.progress >= highScores[4]) {
	                        midlet.gameCanvas.highScores[5] = midlet.assetLoader.progress;
	                        midlet.gameCanvas.playerInitials[5] = midlet.scoreScreen.label;
	                        midlet.scoreScreen.reset();
	                    }
	                    OneManArmy.state = 2;
	                    midlet.display.setCurrent(midlet.gameCanvas);
	                    return;
	                } else {
	                    return;
	                }
	            }
	    }
	}

	/**
	 * Acts on '*', FIRE or the select key according to the current state: closes text screens,
	 * moves through the intro chain, runs the main or pause menu choice, or starts a network call.
	 * Every call ends by resetting the scorecard page and the text page.
	 */
	void handleSelect() {
	    // These screens all return to the main menu. The 21x states are listed alongside the ones
	    // this canvas draws.
	    if (OneManArmy.state == 23 || OneManArmy.state == 21 || OneManArmy.state == 25 || OneManArmy.state == 211 || OneManArmy.state == 212 || OneManArmy.state == 213 || OneManArmy.state == 214 || OneManArmy.state == 255) {
	        OneManArmy.state = 2;
	    } else if (OneManArmy.state == 101) {
	        OneManArmy.state = 1;
	    } else if (OneManArmy.state == 1) {
	        OneManArmy.state = 11112;
	    } else if (OneManArmy.state == 20) {
	        OneManArmy.state = 7778;
	    } else if (OneManArmy.state == 2) {
	        if (menuSelection > 0) {
	            // Item 2 toggles sound in place by switching its own label between "Sound On" and
	            // "Sound Off", starting or stopping the player to match, without changing state.
	            if (menuSelection == 2) {
	                if (menuItems[2].equals("Sound On")) {
	                    menuItems[2] = "Sound Off";
	                    try {
	                        player.stop();
	                    } catch (Exception e) {}
	                    midlet.muted = 1;
	                } else if (menuItems[2].equals("Sound Off")) {
	                    menuItems[2] = "Sound On";
	                    try {
	                        player.start();
	                    } catch (Exception e) {}
	                    midlet.muted = 0;
	                }
	            } else {
	                // Maps item 1 to 21 (instructions), 3 to 23 (top scores), 4 to 24 (scorecard
	                // info), 5 to 25 (about) and 6 to 26 (exit).
	                OneManArmy.state = menuSelection + 20;
	            }
	        } else {
	            // The label of item 0 decides the action. "Play Again" and "Start Game" lead to
	            // the story (state 20), and "Play Again" also drops the saved game. "Continue"
	            // resumes through the asset loader.
	            if (menuItems[0].equals("Play Again")) {
	                hasSavedGame = false;
	                OneManArmy.state = 20;
	                midlet.display.setCurrent(midlet.gameCanvas);
	            }
	            if (menuItems[0].equals("Start Game")) {
	                OneManArmy.state = 20;
	                midlet.display.setCurrent(midlet.gameCanvas);
	            }
	            if (menuItems[0].equals("Continue")) {
	                if (midlet.muted == 0) {
	                    try {
	                        player.stop();
	                    } catch (Exception e) {}
	                }
	                midlet.assetLoader.restart = false;
	                midlet.assetLoader.reset();
	                displayMode = 2;
	                midlet.display.setCurrent(midlet.assetLoader);
	            }
	        }
	    } else if (OneManArmy.state == 24) {
	        // The score buffers must exist before fetchScoreboard runs, because its parser appends
	        // digits straight into them.
	        rankScores = new StringBuffer[11];
	        for (int i = 0; i < rankScores.length; i++) 
	            rankScores[i] = new StringBuffer("");
	        rankNames = fetchScoreboard();
	    } else if (OneManArmy.state == 240) {
	        submitScore();
	    } else if (OneManArmy.state == 100) {
	        // Pause menu: 0 resumes the game in the asset loader, 1 starts over from the story, 2
	        // goes to the main menu and 3 exits.
	        switch (pauseSelection) {
	            case 0:
	                if (midlet.muted == 0) {
	                    try {
	                        player.stop();
	                    } catch (Exception e) {}
	                }
	                displayMode = 2;
	                midlet.display.setCurrent(midlet.assetLoader);
	                break;
	            case 1:
	                hasSavedGame = false;
	                OneManArmy.state = 20;
	                midlet.display.setCurrent(midlet.gameCanvas);
	                break;
	            case 2:
	                OneManArmy.state = 2;
	                midlet.display.setCurrent(midlet.gameCanvas);
	                break;
	            case 3:
	                OneManArmy.state = 26;
	                break;
	            default:
	                break;
	        }
	    } else if (OneManArmy.state == 910) {
	        OneManArmy.state = 13;
	        midlet.display.setCurrent(midlet.gameCanvas);
	    }
	    this.rankPage = 0;
	    this.scrollOffset = 0;
	}

	private void drawLoading(Graphics g) {
	    g.setColor(0, 0, 0);
	    g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
	    g.setColor(255, 255, 255);
	    g.drawString("LOADING...", midlet.screenWidth / 2, midlet.screenHeight / 2 - 15, 17);
	}

	// Draws the current page of the text and the scroll arrows
	private void drawPagedText(Graphics g, String[] pagedText, int startX, int startY, int linesPerPage, int textSize, int alignment) {
	    // Page count is the ceiling of lines / linesPerPage; for example 13 lines at 8 per page
	    // give 13 / 8 + 1 = 2.
	    if (pagedText.length % linesPerPage == 0)  
	        pageCount = pagedText.length / linesPerPage;
	     else 
	        pageCount = (pagedText.length / linesPerPage) + 1;
	    // The clamp is stored back, so scrollOffset always ends up a valid page after any paint.
	    if (scrollOffset < 1) 
	        scrollOffset = 1;
	    if (scrollOffset > pageCount) 
	        scrollOffset = pageCount;
	    midlet.textRenderer.setStyle(1);
	    // Page p shows lines (p - 1) * linesPerPage to p * linesPerPage - 1, each textSize pixels
	    // below the last. For 13 lines at 8 per page, page 2 runs n from 8. When n hits the last
	    // line (12), n is set to 100 to end the loop on a short final page.
	    for (int n = (scrollOffset * linesPerPage) - linesPerPage; n < scrollOffset * linesPerPage; n++) {
	        midlet.textRenderer.drawText(g, pagedText[n], startX, (startY + (n - (scrollOffset * linesPerPage) + linesPerPage) * textSize), 20);
	        if (n == pagedText.length - 1) 
	            n = 100;
	    }
	    // Only a down arrow on the first page, only an up arrow on the last, and both in between.
	    // A single page gets none.
	    if (scrollOffset == 1 && pageCount != 1) {
	        midlet.textRenderer.drawText(g, "}", midlet.screenWidth / 2, midlet.screenHeight - 18, 17);
	   }
	     else if (scrollOffset == pageCount && pageCount != 1) {
	        midlet.textRenderer.drawText(g, "{", midlet.screenWidth / 2, midlet.screenHeight - 12, 33);
	  } 
	     else if (pageCount > 1) {
	        midlet.textRenderer.drawText(g, "}", midlet.screenWidth / 2, midlet.screenHeight - 12, 17);
	       midlet.textRenderer.drawText(g, "{", midlet.screenWidth / 2, midlet.screenHeight - 12, 33);
	  }
}

	// Percent-encodes a value for use in a URL query
	private static String encodeParam(String value) {
	    byte[] bytes;
	    try {
	        // Encodes the text as UTF-8 and falls back to the platform default encoding if UTF-8
	        // is not supported.
	        bytes = value.getBytes("UTF-8");
	    } catch (UnsupportedEncodingException e) {
	        bytes = value.getBytes();
	    }
	    String hex = "0123456789ABCDEF";
	    StringBuffer encoded = new StringBuffer();
	    for (int i = 0; i < bytes.length; i++) {
	        // Masking makes the byte 0..255, so b >> 4 and b & 0x0F are each a valid hex digit
	        // index.
	        int b = bytes[i] & 0xFF;
	        // Only letters, digits, '-', '_' and '.' pass through. Every other byte becomes %XX in
	        // upper-case hex, so a space becomes %20 and '@' becomes %40.
	        if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || b == '-' || b == '_' || b == '.') {
	            encoded.append((char) b);
	        } else {
	            encoded.append('%').append(hex.charAt(b >> 4)).append(hex.charAt(b & 0x0F));
	        }
	    }
	    return encoded.toString();
	}

	/**
	 * Sends the entered name and e-mail as encoded query parameters, with the finished score, and
	 * collects the reply one character at a time. On any failure the state returns to the main
	 * menu, and the finally block closes the stream and the connection.
	 */
	private  void submitScore() {
	    InputStream inputStream = null;
	    try {
	        if (midlet.scoreScreen.values[0] != null && midlet.scoreScreen.values[0] != "") 
	            playerName = midlet.scoreScreen.values[0];
	         else 
	            playerName = "";
	        if (midlet.scoreScreen.values[1] != null && midlet.scoreScreen.values[1] != "") 
	            playerEmail = midlet.scoreScreen.values[1];
	         else 
	            playerEmail = "";
	        
	        response = "";
	        // The score sent is the asset loader's progress value, appended as a plain number.
	        url = "http://www.examplesoft.example/backend/globalhighscore1.asp?game=OneManArmy&name=" + encodeParam(playerName) + "&email=" + encodeParam(playerEmail) + "&score=" + midlet.assetLoader.progress;
	        c = (HttpConnection) Connector.open(url);
	        inputStream = c.openInputStream();
	        c.getLength();
	        c.getResponseCode();
	        // Bytes are added one by one as chars, so each byte becomes one char. At end of stream
	        // the reply is printed and handed to parseResponse.
	        while (true) {
	            int ch;
	            if ((ch = inputStream.read()) == -1) {
	                System.out.println(response);
	                parseResponse();
	                return;
	            } else {
	                response = response + (char) ch;
	            }
	        }
	    } catch (Exception ex) {
	        // A failed request returns to the main menu; on success the state is whatever
	        // parseResponse sets.
	        OneManArmy.state = 2;
	        ex.printStackTrace();
	    } finally {
	        try {
	            if (inputStream != null) 
	                inputStream.close();
	            c.close();
	            c = null;
	            System.gc();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	}

	/**
	 * Requests the global list with the name and e-mail that submitScore sends, but no score.
	 * Returns 100 buffers of entry text, while score digits go into rankScores.
	 */
	private StringBuffer[] fetchScoreboard() {
	    StringBuffer[] scoreBuffer = null;
	    HttpConnection connection = null;
	    InputStream is = null;
	    try {
	        scoreBuffer = new StringBuffer[100];
	        if (midlet.scoreScreen.values[0] != null && midlet.scoreScreen.values[0] != "") 
	            playerName = midlet.scoreScreen.values[0];
	         else 
	            playerName = "";
	        if (midlet.scoreScreen.values[1] != null && midlet.scoreScreen.values[1] != "") 
	            playerEmail = midlet.scoreScreen.values[1];
	         else 
	            playerEmail = "";
	       
	        for (int i = 0; i < scoreBuffer.length; i++) 
	            scoreBuffer[i] = new StringBuffer("");
	       
	        StringBuffer httpBuffer = new StringBuffer("");
	        
	        // Same request as submitScore without the score parameter.
	        connection = (HttpConnection) Connector.open("http://www.examplesoft.example/backend/globalhighscore1.asp?game=OneManArmy&name=" + encodeParam(playerName) + "&email=" + encodeParam(playerEmail));
	        is = connection.openInputStream();
	        // The whole reply is read before parsing, one char per byte.
	        while (true) {
	            int ch = is.read();
	            if (ch == -1) 
	                break;
	            httpBuffer.append((char) ch);
	        }
	        System.out.println(httpBuffer);
	        // entry counts the "~~" separators seen so far and picks the scoreBuffer that receives
	        // text. scoreIndex counts the '-' markers that have started a score.
	        int entry = 0;
	        int scoreIndex = 0;
	        boolean inScore=false;
	        boolean firstEntry=true;
	        playerRank = null;
	       
	        // Entries are separated by "~~"; a '-' starts the score part of an entry
	        for (int i=0;i<httpBuffer.length(); i++ ) {
	        {
	                // A "~~" pair ends the current entry. The extra i++ skips the second '~', the
	                // next characters go into a new buffer, and inScore is cleared.
	                if (httpBuffer.charAt(i) == '~' && httpBuffer.charAt(i + 1) == '~') {
	                    // firstEntry is true only until the first separator, so only the first entry
	                    // is checked for the player's rank line.
	                    if (firstEntry)
	                    {
	                    	firstEntry = !firstEntry;
	                    // At most the first 12 characters are trimmed and checked, so the marker
	                    // must end by then.
	                    String temp = scoreBuffer[entry].toString().substring(0, Math.min(12, scoreBuffer[entry].length())).trim();
	                    System.out.println("temp=" + temp);
	                    if (temp.endsWith("your rank is")) 
	                    {
	                        playerRank = scoreBuffer[entry].toString().toUpperCase();
	                        System.out.println("rank=" + playerRank);
	                    }
	                   
	                    }
	                   
	                       i++;
	                    entry++;
	                    inScore=false;
	                } else if (scoreBuffer[entry] == null) 
	                    scoreBuffer[entry] = new StringBuffer(httpBuffer.charAt(i));
	                 else if (inScore && scoreIndex < 11) 
	                    rankScores[scoreIndex].append(httpBuffer.charAt(i));
	                 else if (httpBuffer.charAt(i) == '-') {
	                    // A '-' switches the rest of the entry to score text. scoreIndex is raised
	                    // before any digit is appended, so scores land in rankScores[1] onwards
	                    // and rankScores[0] stays empty. Score text past index 10 is dropped.
	                    inScore = true;
	                    scoreIndex++;
	                } else 
	                    scoreBuffer[entry].append(httpBuffer.charAt(i));
	            
	            
	             } 
	        } 
	   
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            connection.close();
	            System.gc();
	            // The scorecard state is set even when reading or parsing failed, showing whatever
	            // was collected.
	            OneManArmy.state = 255;
	            if (is != null) 
	                is.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	    return scoreBuffer;
	}

	/**
	 * Splits the submit reply into entries at each "~~", decodes escape sequences in each into
	 * names, and shows the scorecard once the expected number of entries has been read. Any
	 * exception abandons parsing part-way with the arrays as far as they were filled.
	 */
	private void parseResponse() {
	    try {
	        // The entry count is the text after the first '{' up to the end of the response. A
	        // non-numeric tail throws, and the catch below abandons the whole parse.
	        entryCount = Integer.parseInt(response.substring(response.indexOf('{') + 1, response.length()));
	        // Both arrays are sized from the count parsed above. If more separators arrive than
	        // that count, the extra entries keep rewriting the last slot because n stops
	        // advancing.
	        entries = new String[entryCount];
	        names = new String[entryCount];
	        int n = 0;
	        while(response.indexOf("~~") != -1) {
	            entries[n] = response.substring(0, response.indexOf("~~"));
	            // Decode "\\uXXXX" escapes in the entry
	            String entry = entries[n];
	            StringBuffer decoded = new StringBuffer();
	            int start = -2;
	            // A negative start index is treated as 0, so this finds the first escape in the
	            // entry. With none, end is -1 and the entry is copied unchanged.
	            int end = entry.indexOf("\\u", -2);
	            while (start != end) {
	                if (end == -1) {
	                    decoded.append(entry);
	                    break;
	                }
	                if (start < 0) 
	                    start = 0;
	                if (end == 0) 
	                    end = entry.indexOf("\\u", start + 2);
	                if (end == -1) 
	                    end = 0;
	                String part = entry.substring(start, end);
	                if (part.indexOf("\\u") >= 0) {
	                    String hexDigits = part.substring(2, 6);
	                    String rest = part.substring(6, part.length());
	                    char ch = (char) Integer.parseInt(hexDigits, 16);
	                    decoded.append(ch);
	                    decoded.append(rest);
	                } else {
	                    decoded.append(part);
	                }
	                start = end;
	                // The next search starts two characters on so the escape just handled is not
	                // found again. With no further escape, end becomes the entry length so the
	                // final part runs to the end.
	                if ((end = entry.indexOf("\\u", start + 2)) == -1) 
	                    end = entry.length();
	            }
	            names[n] = decoded.toString();
	            // Drops the handled entry and its separator so the next pass finds the following
	            // one.
	            response = response.substring(response.indexOf("~~") + 2);
	            if (n < entryCount - 1) {
	                n++;
	                // The scorecard is shown as soon as n reaches the last slot, before the
	                // remaining entries are processed.
	                if (n == entryCount - 1) {
	                    OneManArmy.state = 255;
	                    midlet.display.setCurrent(midlet.gameCanvas);
	                }
	            }
	        } 
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
}
