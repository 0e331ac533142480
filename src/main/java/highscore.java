import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * The high score screen. It keeps the best score and the player name in a record store named
 * after the game title, record 1 the score and record 2 the name, and shows the score server's
 * last reply.
 *
 */
public class highscore extends Canvas {
	private String			storeName;			//record store for score and name
	private Display			display;			//display of the midlet
	int						score;				//stored best score
	String					playerName;			//stored player name
	StringBuffer			responseBuffer;		//last reply of the score server
	boolean					needsName;			//true while no player name is stored
	Form					nameForm;			//name form
	private TextField		nameField;			//name field of nameForm

	public highscore( String gameTitle, Display display ) {
		storeName = gameTitle + "Highscore";
		this.display = display;
		load();
		needsName = ( playerName == null );
	}
	/*
	 * reads the stored score and name
	 */
	private void load() {
		score = getCurrentHighScore();
		playerName = read( 2 );
	}
	private String read( int id ) {
		try {
			RecordStore rs = RecordStore.openRecordStore( storeName, true );
			String value = null;
			if( rs.getNumRecords() >= id ) {
				value = new String( rs.getRecord( id ), "UTF-8" );
			}
			rs.closeRecordStore();
			return value;
		} catch( Exception e ) {
			return null;
		}
	}
	/*
	 * stores a value as record 1 (score) or 2 (name); a missing record 1 is stored as 0 first
	 */
	private void write( int id, String value ) {
		try {
			RecordStore rs = RecordStore.openRecordStore( storeName, true );
			byte[] data = value.getBytes( "UTF-8" );
			while( rs.getNumRecords() < id ) {
				rs.addRecord( "0".getBytes(), 0, 1 );
			}
			rs.setRecord( id, data, 0, data.length );
			rs.closeRecordStore();
		} catch( Exception e ) {
			System.out.println( e );
		}
	}
	public void highscoreNameChange() {
		nameForm = new Form( "Player Name" );
		nameField = new TextField( "Name", playerName, 20, TextField.ANY );
		nameForm.append( nameField );
		nameForm.addCommand( new Command( "Next", Command.OK, 1 ) );
		display.setCurrent( nameForm );
	}
	public void highscoreSubmitName() {
		playerName = nameField.getString();
		write( 2, playerName );
	}
	/**
	 * Reloads the stored score and name and shows this screen.
	 */
	public void highscore() {
		load();
		display.setCurrent( this );
	}
	/**
	 * The stored best score, 0 when none.
	 */
	public int getCurrentHighScore() {
		String value = read( 1 );
		return value == null ? 0 : Integer.parseInt( value );
	}
	public void setScore( int score ) {
		write( 1, String.valueOf( score ) );
		this.score = score;
	}
	public void submitScore() {
		new Thread( new ScoreSubmitter( this ) ).start();
	}
	public void getTopFive() {
		new Thread( new TopFiveFetcher( this ) ).start();
	}
	protected void paint( Graphics g ) {
		g.setColor( 0 );
		g.fillRect( 0, 0, getWidth(), getHeight() );
		g.setColor( 0xffffff );
		int line = g.getFont().getHeight();
		g.drawString( "Player: " + playerName, 2, 2, Graphics.TOP | Graphics.LEFT );
		g.drawString( "High Score: " + score, 2, 2 + line, Graphics.TOP | Graphics.LEFT );
		if( responseBuffer != null ) {
			String reply = responseBuffer.toString();
			int y = 2 + 3 * line;
			int start = 0;
			while( start < reply.length() ) {
				int end = reply.indexOf( '\n', start );
				if( end < 0 ) {
					end = reply.length();
				}
				g.drawString( reply.substring( start, end ), 2, y, Graphics.TOP | Graphics.LEFT );
				y += line;
				start = end + 1;
			}
		}
	}
}
