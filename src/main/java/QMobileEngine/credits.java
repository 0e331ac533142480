/*
 * Builds a credits form with a single Back command, whose three items show the title, "Version "
 * plus the version, and the year, separated by newlines.
 */
package QMobileEngine;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

/**
 * The credits screen of a game.
 *
 */
public class credits {
	public Form creditsView( String title, String version, String year ) {
		Form f = new Form( "Credits" );
		f.append( title + "\n" );
		f.append( "Version " + version + "\n" );
		f.append( year );
		f.addCommand( new Command( "Back", Command.BACK, 1 ) );
		return f;
	}
}
