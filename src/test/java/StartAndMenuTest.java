/*
 * Checks start-up and the main menu on a fresh MIDlet, running the tests in name order. The first
 * test answers no to the sound prompt, so muted is 1. Every test ends at the menu (state 2), where
 * the next test's choose waits.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Start-up and the main menu, in order on one MIDlet: each test ends at the menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartAndMenuTest extends EmulatorTest {
	@Test
	public void t1_loadingBarThenSoundPromptNoMutesThenIntroThenMenu() {
	    // The prompt appears after the loading bar, at state 101.
	    awaitText("Yes(*)");
	    assertEquals(101, OneManArmy.state);
	    press(POUND);
	    awaitState(1);
	    assertEquals(1, midlet.muted);
	    press(FIRE);
	    awaitState(2);
	    awaitText("Sound Off");
	}

	@Test
	public void t2_upAndDownMoveAndWrap() {
	    assertEquals(0, highlightedItem(-1));
	    press(UP);
	    // The menu has seven items, so UP from item 0 wraps to 6 and DOWN wraps back.
	    await("the highlight on Exit", () -> highlighted() == 6);
	    press(DOWN);
	    await("the highlight back on the first item", () -> highlighted() == 0);
	}

	@Test
	public void t3_soundItemTogglesAndSetsVolumeWithinZeroToFive() {
	    choose(2);
	    awaitText("Sound On");
	    assertEquals(0, midlet.muted);
	    // The "on" bar shows 5 pixels a volume step from x 88, over the grey "off" bar.
	    await("volume 5", () -> pixel(112, 110) == 0xFFFFFF);
	    press(LEFT);
	    await("volume 4", () -> pixel(107, 110) == 0xFFFFFF && pixel(108, 110) == 0x5A5A5A);
	    press(LEFT, LEFT, LEFT, LEFT, LEFT, LEFT);
	    await("volume 0", () -> pixel(88, 110) == 0x5A5A5A);
	    press(RIGHT);
	    await("volume 1", () -> pixel(92, 110) == 0xFFFFFF && pixel(93, 110) == 0x5A5A5A);
	    press(FIRE);
	    awaitText("Sound Off");
	    assertEquals(1, midlet.muted);
	}

	@Test
	public void t4_instructionsAndAboutPageWithUpAndDownAndGoBack() {
	    choose(1);
	    awaitText("Use your mobile");
	    press(DOWN);
	    awaitText("of enemy combatants");
	    press(UP);
	    awaitText("Use your mobile");
	    press(POUND);
	    awaitState(2);
	    choose(5);
	    awaitText("Did you know that");
	    press(DOWN);
	    awaitText("prepared menu of");
	    press(POUND);
	    awaitState(2);
	}

	@Test
	public void t5_topScoreListsFiveScores() {
	    // On a fresh MIDlet all five top scores are 0.
	    choose(3);
	    drawn.clear();
	    await("the table", () -> drawn.toString().contains("Top Score, Rank, Score, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, Back(#)"));
	    press(POUND);
	    awaitState(2);
	}

	@Test
	public void t6_exitEndsTheMidlet() {
	    choose(6);
	    await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
	    // No thread left with OneManArmy on its stack means the loop in run has ended.
	    await("the repaint thread to end", () -> Thread.getAllStackTraces().values().stream()
	            .flatMap(Arrays::stream).noneMatch(frame -> frame.getClassName().equals("OneManArmy")));
	}
}
