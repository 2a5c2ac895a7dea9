import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts OneManArmy in MicroEmulator's Headless runner on a 240x320 device, sends it key codes
 * and reads back OneManArmy.state and the text it draws. Each test class runs in a JVM of its own.
 */
abstract class EmulatorTest {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = 42, POUND = 35;
	static OneManArmy midlet;
	/** The text drawn since the last clear. */
	static final Vector<String> drawn = new Vector<String>();

	@BeforeClass
	public static void startMidlet() {
	    Headless.main(new String[] { "--resizableDevice", "240", "320", "--appclassloader", "system", "OneManArmy" });
	    await("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof OneManArmy);
	    midlet = (OneManArmy) MIDletBridge.getCurrentMIDlet();
	    midlet.textRenderer = new TextRenderer() {
	        void drawText(Graphics g, String text, int x, int y, int anchor) {
	            drawn.add(text);
	            super.drawText(g, text, x, y, anchor);
	        }
	    };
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
	        assertTrue("waited for " + what, System.currentTimeMillis() < end);
	        try {
	            Thread.sleep(20);
	        } catch (InterruptedException e) {}
	    }
	}

	static void awaitState(int state) {
	    await("state " + state, () -> OneManArmy.state == state);
	}

	/** Waits until a frame drawn from now on shows the text. */
	static void awaitText(String text) {
	    drawn.clear();
	    await("\"" + text + "\" drawn", () -> drawn.contains(text));
	}
}
