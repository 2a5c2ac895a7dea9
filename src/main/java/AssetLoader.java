import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The in-game screen. Each paint is one frame: the enemy that stands too long ends the game.
 * phase is the level, progress the score and target the score that clears the level.
 */
public final class AssetLoader extends Canvas {
	private static final int STEP = 16;
	private static final int ENEMY_SIZE = 32;
	private final OneManArmy midlet;
	private final Random random = new Random();
	private Image background;
	private Image enemy;

	int phase;
	int progress;
	int target;
	boolean ready;
	boolean restart;
	int crossX;
	int crossY;
	int enemyX;
	int enemyY;
	private int enemyAge;

	AssetLoader(OneManArmy midlet) {
	    this.midlet = midlet;
	    reset();
	}

	void unload() {
	    background = null;
	    enemy = null;
	}

	/** The crosshair to the centre and a new enemy; phase, progress and target stay. */
	void reset() {
	    crossX = midlet.screenWidth / 2;
	    crossY = midlet.screenHeight / 2;
	    newEnemy();
	}

	private void newEnemy() {
	    enemyX = random.nextInt(midlet.screenWidth - ENEMY_SIZE);
	    enemyY = 20 + random.nextInt(midlet.screenHeight - ENEMY_SIZE - 20);
	    enemyAge = 0;
	}

	protected void paint(Graphics g) {
	    if (ready || enemy == null) {
	        try {
	            background = Image.createImage("/gamebg.png");
	            enemy = Image.createImage("/enemy.png");
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        ready = false;
	    }
	    // 100 frames at level 1, 10 fewer each level, never under 40.
	    if (++enemyAge > Math.max(40, 110 - 10 * phase)) {
	        reset();
	        leave(16);
	        return;
	    }
	    g.setFont(midlet.font);
	    g.drawImage(background, 0, 0, 20);
	    g.drawImage(enemy, enemyX, enemyY, 20);
	    g.setColor(255, 0, 0);
	    g.drawLine(crossX - 8, crossY, crossX + 8, crossY);
	    g.drawLine(crossX, crossY - 8, crossX, crossY + 8);
	    midlet.textRenderer.setStyle(1);
	    midlet.textRenderer.drawText(g, "Score " + progress, 2, 2, 20);
	    midlet.textRenderer.drawText(g, "Level " + phase, midlet.screenWidth / 2, 2, 17);
	    midlet.textRenderer.drawText(g, "Target " + target, midlet.screenWidth - 2, 2, 24);
	}

	protected void keyPressed(int keyCode) {
	    // The same '#' and '*' codes as GameCanvas, soft keys included.
	    if (keyCode == -22 || keyCode == KEY_POUND || keyCode == 22 || keyCode == -7) {
	        leave(100);
	        return;
	    }
	    if (keyCode == -21 || keyCode == KEY_STAR || keyCode == 21 || keyCode == -6) {
	        leave(15);
	        return;
	    }
	    int action = getGameAction(keyCode);
	    if (action == UP || keyCode == KEY_NUM2) 
	        crossY = Math.max(0, crossY - STEP);
	    else if (action == DOWN || keyCode == KEY_NUM8) 
	        crossY = Math.min(midlet.screenHeight - 1, crossY + STEP);
	    else if (action == LEFT || keyCode == KEY_NUM4) 
	        crossX = Math.max(0, crossX - STEP);
	    else if (action == RIGHT || keyCode == KEY_NUM6) 
	        crossX = Math.min(midlet.screenWidth - 1, crossX + STEP);
	    else if (action == FIRE || keyCode == KEY_NUM5) 
	        shoot();
	}

	private void shoot() {
	    if (crossX < enemyX || crossX >= enemyX + ENEMY_SIZE || crossY < enemyY || crossY >= enemyY + ENEMY_SIZE) 
	        return;
	    progress++;
	    if (progress >= target) {
	        phase++;
	        target += 20;
	    }
	    newEnemy();
	}

	/** Hands the display back to gameCanvas in the given state. */
	private void leave(int state) {
	    OneManArmy.state = state;
	    midlet.gameCanvas.displayMode = 0;
	    midlet.display.setCurrent(midlet.gameCanvas);
	}
}
