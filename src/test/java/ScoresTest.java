/*
 * Checks scores on one MIDlet with the sound off, against stubs/ScoreServer.java started as a
 * separate java process on a free port. The tests run in name order and share the server's
 * entries, so the score submitted in t4 appears again in t5 and t6. t7 stops the server to see the
 * board with no reply.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;

import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Scores, in order on one MIDlet, with the score server stand-in of stubs/ started
 * here and reached through the JVM's proxy setting.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoresTest extends EmulatorTest {
	private static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
	    int port;
	    // Port 0 lets the system pick a free port; the socket is closed so the server can bind it.
	    try (ServerSocket socket = new ServerSocket(0)) {
	        port = socket.getLocalPort();
	    }
	    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
	    server = new ProcessBuilder(java, "stubs/ScoreServer.java", String.valueOf(port)).redirectErrorStream(true).start();
	    // The server prints one line once it is listening, so reading it holds the tests back
	    // until requests can be answered.
	    new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
	    // Set before any game request, so the game's HTTP traffic goes to the server's port.
	    System.setProperty("http.proxyPort", String.valueOf(port));
	    // POUND answers no to the sound prompt.
	    toMainMenu(POUND);
	}

	@AfterClass
	public static void stopServer() {
	    server.destroy();
	}

	@Test
	public void t1_gameOverNoFilesTheScoreInTopScore() {
	    choose(0);
	    awaitText("As the scourge of");
	    press(FIRE);
	    awaitText("Level 1");
	    shootEnemy();
	    shootEnemy();
	    // After two hits the enemy is left standing and the game ends at the submit prompt. POUND
	    // declines, and Top Score then shows rank 1 with score 2.
	    awaitText("compete with gamers");
	    press(POUND);
	    awaitText("Play Again");
	    choose(3);
	    await("the table", () -> drawn.toString().contains("Rank, Score, 1, 2, 2, 0"));
	    press(POUND);
	    awaitState(2);
	}

	@Test
	public void t2_aNewTopScoreTakesItsPlaceAmongSixWithItsInitials() {
	    GameCanvas canvas = midlet.gameCanvas;
	    // Six slots with five shown: score 4 is put into slot 5 under label "NEW" and sorted in,
	    // giving 9,7,5,4,3,1. The second pass puts 0 into slot 5 in place of 1.
	    canvas.highScores = new int[] { 9, 7, 5, 3, 1, 0 };
	    canvas.playerInitials = new String[] { "A", "B", "C", "D", "E", "F" };
	    midlet.scoreScreen.label = "NEW";
	    midlet.assetLoader.progress = 4;
	    // State 13 puts the canvas at the submit prompt without playing a game.
	    OneManArmy.state = 13;
	    press(POUND);
	    awaitState(2);
	    assertArrayEquals(new int[] { 9, 7, 5, 4, 3, 1 }, canvas.highScores);
	    assertArrayEquals(new String[] { "A", "B", "C", "NEW", "D", "E" }, canvas.playerInitials);
	    // A score below all five shown leaves the table as it is.
	    midlet.assetLoader.progress = 0;
	    OneManArmy.state = 13;
	    press(POUND);
	    awaitState(2);
	    assertArrayEquals(new int[] { 9, 7, 5, 4, 3, 0 }, canvas.highScores);
	}

	@Test
	public void t3_backOnTheFormReturnsToThePrompt() {
	    OneManArmy.state = 13;
	    press(STAR);
	    await("the form", () -> midlet.display.getCurrent() == midlet.scoreScreen);
	    command(midlet.scoreScreen.backCommand);
	    awaitText("compete with gamers");
	    assertSame(midlet.gameCanvas, midlet.display.getCurrent());
	}

	@Test
	public void t4_submitSendsTheScoreAndShowsTheBoardWithTheRank() {
	    // The list on the server starts empty, so the first entry gets rank 1.
	    submit(12, "ANNA", "anna@example.com");
	    await("the board", () -> drawn.toString().contains("YOUR RANK IS 1, ANNA, 12"));
	    press(POUND);
	    awaitState(2);
	}

	@Test
	public void t5_submitWithAnEmptyNameRecordsNothing() {
	    // The server records nothing for an empty name and tells no rank, so the board lists only
	    // the earlier entry followed by blank rows.
	    submit(30, "", "");
	    await("the board", () -> drawn.toString().contains("GLOBAL SCORECARD, ANNA, 12, , , , , , , , , Back(#)"));
	    press(POUND);
	    awaitState(2);
	}

	@Test
	public void t6_globalScorecardPagesThroughTheListOfAPlayerWithNoRank() throws Exception {
	    // With these six added the list holds 7 entries: 12 and then 6 down to 1.
	    for (int score = 1; score <= 6; score++) 
	        request("&name=P" + score + "&email=&score=" + score);
	    choose(4);
	    awaitText("Retrieval of Global");
	    press(STAR);
	    // Five rows show at a time and each key moves by one entry, so the pages start at entries
	    // 1, 3 and 2. Seven entries leave the third start as the last.
	    await("the first page", () -> drawn.toString().contains("GLOBAL SCORECARD, ANNA, 12, P6, 6, P5, 5, P4, 4, P3, 3, Back(#), }"));
	    press(DOWN, DOWN);
	    await("the third page", () -> drawn.toString().contains("GLOBAL SCORECARD, P5, 5, P4, 4, P3, 3, P2, 2, P1, 1, Back(#), {, }"));
	    press(UP);
	    await("the second page", () -> drawn.toString().contains("GLOBAL SCORECARD, P6, 6, P5, 5, P4, 4, P3, 3, P2, 2, Back(#), {, }"));
	    press(POUND);
	    awaitState(2);
	}

	@Test
	public void t7_withTheServerStoppedTheBoardIsEmpty() throws Exception {
	    server.destroy();
	    // Waiting for the exit makes sure the game's request fails, which leads to state 255 and
	    // an empty board.
	    server.waitFor();
	    choose(4);
	    awaitText("Retrieval of Global");
	    press(STAR);
	    awaitState(255);
	    await("five empty rows", () -> drawn.toString().contains(", , , , , , , , , , Back(#)"));
	    press(POUND);
	    awaitState(2);
	}

	/** At the submit prompt after a game with the score, fills the form and submits it. */
	private static void submit(int score, String name, String email) {
	    // STAR at the prompt opens the form; the score sent is this progress.
	    midlet.assetLoader.progress = score;
	    OneManArmy.state = 13;
	    press(STAR);
	    await("the form", () -> midlet.display.getCurrent() == midlet.scoreScreen);
	    ((TextField) midlet.scoreScreen.get(0)).setString(name);
	    ((TextField) midlet.scoreScreen.get(1)).setString(email);
	    // Cleared so that only the board drawn after the submit is matched.
	    drawn.clear();
	    command(midlet.scoreScreen.submitCommand);
	}

	private static void command(javax.microedition.lcdui.Command command) {
	    // Sends the command through the emulator, as the device's soft key would.
	    MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(command, midlet.scoreScreen);
	}

	/** Sends the game's request to the stand-in, as the game does, through the proxy. */
	private static void request(String query) throws Exception {
	    // Goes through the proxy port set above, so the server records the entry.
	    try (InputStream in = new URL("http://www.examplesoft.example/backend/globalhighscore1.asp?game=OneManArmy" + query).openStream()) {
	        while (in.read() != -1) {}
	    }
	}
}
