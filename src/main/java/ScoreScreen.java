import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The form that sends a finished score to the global scorecard: values[0] holds the name,
 * values[1] the e-mail, and label the name last entered.
 */
public final class ScoreScreen extends Form implements CommandListener {
	private final OneManArmy midlet;
	private final TextField nameField = new TextField("Name", "", 20, TextField.ANY);
	private final TextField emailField = new TextField("E-mail", "", 50, TextField.EMAILADDR);
	final Command submitCommand = new Command("Submit", Command.OK, 1);
	final Command backCommand = new Command("Back", Command.BACK, 1);
	String[] values = new String[2];
	String label;

	ScoreScreen(OneManArmy midlet) {
	    super("Submit Score");
	    this.midlet = midlet;
	    append(nameField);
	    append(emailField);
	    addCommand(submitCommand);
	    addCommand(backCommand);
	    setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {
	    midlet.display.setCurrent(midlet.gameCanvas);
	    if (c != submitCommand) 
	        return;
	    values[0] = nameField.getString();
	    values[1] = emailField.getString();
	    label = values[0];
	    // State 240 sends the score; state 24 then fetches the list as the Global Scorecard's
	    // Continue does, and shows it.
	    OneManArmy.state = 240;
	    midlet.gameCanvas.handleSelect();
	    OneManArmy.state = 24;
	    midlet.gameCanvas.handleSelect();
	}

	/**
	 * Ranks the six high scores best first, initials beside them, so the entry put into slot 5
	 * takes its place among the five shown, and clears the fields.
	 */
	void reset() {
	    int[] scores = midlet.gameCanvas.highScores;
	    String[] initials = midlet.gameCanvas.playerInitials;
	    for (int i = 1; i < scores.length; i++) {
	        for (int j = i; j > 0 && scores[j] > scores[j - 1]; j--) {
	            int score = scores[j];
	            scores[j] = scores[j - 1];
	            scores[j - 1] = score;
	            String name = initials[j];
	            initials[j] = initials[j - 1];
	            initials[j - 1] = name;
	        }
	    }
	    nameField.setString("");
	    emailField.setString("");
	}
}
