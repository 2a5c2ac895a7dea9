/*
 * Builds the game's shared objects once and keeps one thread repainting whichever screen is
 * active. startApp sets up the display, font, text renderer, counter and screens, reading the
 * screen size from gameCanvas before creating assetLoader, and then starts the thread. run
 * repaints every 50 ms for as long as the thread field still holds the running thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It creates the screens once, shows gameCanvas and runs the thread that repaints
 * the screen gameCanvas.displayMode names about 20 times a second.
 */
public final class OneManArmy extends MIDlet implements Runnable {
	static int state;
	Display display;
	GameCanvas gameCanvas;
	AssetLoader assetLoader;
	ScoreScreen scoreScreen;
	TextRenderer textRenderer;
	Counter counter;
	Font font;
	int screenWidth;
	int screenHeight;
	int muted;
	private Thread thread;

	protected void startApp() {
	    // startApp can run again after a pause; a set display means everything already exists.
	    if (display != null) 
	        return;
	    display = Display.getDisplay(this);
	    font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	    textRenderer = new TextRenderer();
	    counter = new Counter();
	    gameCanvas = new GameCanvas(this);
	    gameCanvas.setFullScreenMode(true);
	    // Read after full-screen mode; assetLoader must come after, since its constructor centres
	    // the crosshair and places an enemy from these sizes.
	    screenWidth = gameCanvas.getWidth();
	    screenHeight = gameCanvas.getHeight();
	    assetLoader = new AssetLoader(this);
	    assetLoader.setFullScreenMode(true);
	    scoreScreen = new ScoreScreen(this);
	    display.setCurrent(gameCanvas);
	    thread = new Thread(this);
	    thread.start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	    // With thread cleared, run's loop test fails after the current sleep, so the thread ends.
	    thread = null;
	}

	public void run() {
	    while (thread == Thread.currentThread()) {
	        // Mode 2 is the game; any other mode goes through gameCanvas.refresh.
	        if (gameCanvas.displayMode == 2) 
	            assetLoader.repaint();
	         else 
	            gameCanvas.refresh();
	        try {
	            Thread.sleep(50);
	        } catch (InterruptedException e) {}
	    }
	}
}
