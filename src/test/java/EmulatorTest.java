import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts OneManArmy in MicroEmulator's Headless runner on a 240x320 device, sends it key codes
 * and reads back OneManArmy.state and the text it draws. Each test class runs in a JVM of its own.
 */
abstract class EmulatorTest {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = Canvas.KEY_STAR, POUND = Canvas.KEY_POUND;
	static OneManArmy midlet;
	/** The text drawn since the last clear; text in the highlight colour (style 0) begins with '>'. */
	static final Vector<String> drawn = new Vector<String>();

	@BeforeClass
	public static void startMidlet() {
	    Headless.main(new String[] { "--resizableDevice", "240", "320", "--appclassloader", "system", "OneManArmy" });
	    await("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof OneManArmy);
	    midlet = (OneManArmy) MIDletBridge.getCurrentMIDlet();
	    midlet.textRenderer = new TextRenderer() {
	        private int style = 1;

	        void setStyle(int style) {
	            this.style = style;
	            super.setStyle(style);
	        }

	        void drawText(Graphics g, String text, int x, int y, int anchor) {
	            drawn.add(style == 0 ? ">" + text : text);
	            super.drawText(g, text, x, y, anchor);
	        }
	    };
	}

	/** Waits through the loading bar, answers the sound prompt and leaves the intro for the menu. */
	static void toMainMenu(int soundAnswer) {
	    awaitState(101);
	    press(soundAnswer);
	    awaitState(1);
	    press(FIRE);
	    awaitState(2);
	}

	/** Moves the main menu's highlight, the dark red row, down to the item and selects it. */
	static void choose(int item) {
	    awaitState(2);
	    for (int selected = highlightedItem(-1); selected != item; ) {
	        press(DOWN);
	        selected = highlightedItem(selected);
	    }
	    press(FIRE);
	}

	/** Moves the pause menu's highlight, drawn in style 0, down to the item and selects it. */
	static void choosePaused(String item) {
	    awaitState(100);
	    List<String> items = Arrays.asList("Continue", "New Game", "Main Menu", "Exit");
	    drawn.clear();
	    await("the pause menu", () -> drawnNow().stream().anyMatch(text -> text.startsWith(">")));
	    String highlighted = drawnNow().stream().filter(text -> text.startsWith(">")).findFirst().get();
	    for (int i = items.indexOf(highlighted.substring(1)); i != items.indexOf(item); i = (i + 1) % items.size()) 
	        press(DOWN);
	    awaitText(">" + item);
	    press(FIRE);
	}

	/** Waits for a frame whose highlighted menu item is not the one given, and returns it. */
	static int highlightedItem(int other) {
	    int[] seen = new int[1];
	    await("a highlighted menu item other than " + other, () -> (seen[0] = highlighted()) >= 0 && seen[0] != other);
	    return seen[0];
	}

	/** The highlighted main menu item on the screen now, or -1 while none is drawn. */
	static int highlighted() {
	    for (int i = 0; i < 7; i++) {
	        if (pixel(230, i * 20 + 75) == 0x740000) 
	            return i;
	    }
	    return -1;
	}

	/** The colour at x, y of what the emulator's screen shows. */
	static int pixel(int x, int y) {
	    J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
	    return ((BufferedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage()).getRGB(x, y) & 0xFFFFFF;
	}

	/** Moves the crosshair onto the enemy with the arrows and shoots it. */
	static void shootEnemy() {
	    AssetLoader game = midlet.assetLoader;
	    while (game.crossX < game.enemyX) 
	        move(RIGHT);
	    while (game.crossX >= game.enemyX + 32) 
	        move(LEFT);
	    while (game.crossY < game.enemyY) 
	        move(DOWN);
	    while (game.crossY >= game.enemyY + 32) 
	        move(UP);
	    int progress = game.progress;
	    press(FIRE);
	    await("a hit", () -> game.progress == progress + 1);
	}

	static void move(int keyCode) {
	    AssetLoader game = midlet.assetLoader;
	    int x = game.crossX, y = game.crossY;
	    press(keyCode);
	    await("the crosshair to move", () -> game.crossX != x || game.crossY != y);
	}

	static void press(int... keyCodes) {
	    for (int keyCode : keyCodes) {
	        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
	        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(keyCode);
	    }
	}

	static void await(String what, BooleanSupplier condition) {
	    long end = System.currentTimeMillis() + 10000;
	    while (!condition.getAsBoolean()) {
	        String last = drawn.toString();
	        assertTrue("waited for " + what + "; drawn last: " + last.substring(Math.max(0, last.length() - 300)), System.currentTimeMillis() < end);
	        try {
	            Thread.sleep(20);
	        } catch (InterruptedException e) {}
	    }
	}

	static void awaitState(int state) {
	    await("state " + state, () -> OneManArmy.state == state);
	}

	/** A copy of drawn, which the paint thread goes on adding to. */
	static List<String> drawnNow() {
	    return new ArrayList<String>(drawn);
	}

	/** Waits until a frame drawn from now on shows the text. */
	static void awaitText(String text) {
	    drawn.clear();
	    await("\"" + text + "\" drawn", () -> drawn.contains(text));
	}
}
