/*
 * Checks the game itself on one MIDlet with the sound on, running the tests in name order so that
 * each one starts where the one before it left off. The tests drive play with key presses and read
 * the game's fields and drawn text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The game, in order on one MIDlet started with the sound on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest extends EmulatorTest {
	@BeforeClass
	public static void soundOn() {
	    // STAR answers yes to the sound prompt, so muted stays 0.
	    toMainMenu(STAR);
	    assertEquals(0, midlet.muted);
	}

	@Test
	public void t1_startGameShowsTheStoryThenTheGame() {
	    choose(0);
	    awaitText("As the scourge of");
	    press(DOWN);
	    awaitText("fear or danger, cause");
	    press(FIRE);
	    awaitText("Level 1");
	    assertSame(midlet.assetLoader, midlet.display.getCurrent());
	    assertEquals(1, midlet.counter.count);
	    assertEquals(0, midlet.assetLoader.progress);
	    assertEquals(20, midlet.assetLoader.target);
	}

	@Test
	public void t2_aMissDoesNothingHitsScoreAndTwentyClearTheLevel() {
	    AssetLoader game = midlet.assetLoader;
	    // An enemy at x over 100 leaves crosshair x 0 to its left; one at x 100 or less ends by x
	    // 131, short of 239. Either way FIRE misses.
	    game.crossX = game.enemyX > 100 ? 0 : 239;
	    press(FIRE);
	    // Gives a change to wait on after the shot, so the miss has been handled before progress
	    // is checked.
	    move(UP);
	    assertEquals(0, game.progress);
	    // The target is 20 at level 1: 19 hits leave phase 1, and the 20th makes progress 20 reach
	    // the target, giving phase 2 and target 40.
	    for (int i = 0; i < 19; i++) 
	        shootEnemy();
	    assertEquals(1, game.phase);
	    shootEnemy();
	    assertEquals(2, game.phase);
	    assertEquals(40, game.target);
	    awaitText("Level 2");
	}

	@Test
	public void t3_pauseAndContinueComeBackToTheSameGame() {
	    press(POUND);
	    choosePaused("Continue");
	    awaitText("Score 20");
	    assertSame(midlet.assetLoader, midlet.display.getCurrent());
	}

	@Test
	public void t4_starLeavesForTheMenuWhoseContinueBringsTheGameBack() throws Exception {
	    // Read before the key, since the reloads replace the player.
	    Player music = player();
	    press(STAR);
	    awaitText("Continue");
	    assertEquals(Player.CLOSED, music.getState());
	    choose(0);
	    awaitText("Score 20");
	    // The centre of the 240x320 screen.
	    assertEquals(120, midlet.assetLoader.crossX);
	    assertEquals(160, midlet.assetLoader.crossY);
	}

	@Test
	public void t5_pauseNewGameShowsTheStoryThenAFreshGame() {
	    press(POUND);
	    choosePaused("New Game");
	    awaitText("As the scourge of");
	    press(FIRE);
	    awaitText("Score 0");
	    assertEquals(1, midlet.assetLoader.phase);
	    assertEquals(2, midlet.counter.count);
	}

	@Test
	public void t6_pauseMainMenuGoesToTheMenu() {
	    press(POUND);
	    choosePaused("Main Menu");
	    awaitText("Global Scorecard");
	    assertEquals(2, OneManArmy.state);
	}

	@Test
	public void t7_anEnemyLeftStandingEndsTheGameAfterFewerFramesEachLevelNeverUnderForty() throws Exception {
	    // Phase 8 gives max(40, 110 - 80) = 40 frames. The new game after Play Again is at phase
	    // 1: 110 - 10 = 100.
	    midlet.assetLoader.phase = 8;
	    drawn.clear();
	    Player music = player();
	    choose(0);
	    // The frame whose age passes the limit resets and leaves without drawing, so exactly the
	    // limit's count of frames show "Level".
	    awaitState(13);
	    assertEquals(40, frames());
	    assertEquals(Player.CLOSED, music.getState());
	    assertSame(midlet.gameCanvas, midlet.display.getCurrent());
	    press(POUND);
	    awaitText("Play Again");
	    choose(0);
	    awaitText("As the scourge of");
	    drawn.clear();
	    press(FIRE);
	    awaitState(13);
	    assertEquals(100, frames());
	}

	/** The music player that GameCanvas holds now; the reloads replace it. */
	private static Player player() throws Exception {
	    // The field is private, hence setAccessible.
	    Field field = GameCanvas.class.getDeclaredField("player");
	    field.setAccessible(true);
	    return (Player) field.get(midlet.gameCanvas);
	}

	/** The game's frames drawn since the last clear: each draws the level once. */
	private static long frames() {
	    return drawnNow().stream().filter(text -> text.startsWith("Level")).count();
	}
}
