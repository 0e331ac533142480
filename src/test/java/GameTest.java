/*
 * Works the main menu's jobs in one MIDlet session, with the tests run in name order. The setup
 * starts the server and the MIDlet, waits for highscore, and then opens the menu by calling
 * MainMenu() itself. Each test picks an entry with select, drives that screen through the harness,
 * and returns with backToMenu. Game state is read and set by reflection on private fields. The
 * game loop is stopped around each such change so the test and the loop thread never touch the
 * fields at the same time.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.microemu.MIDletBridge;

/**
 * The main menu's jobs, begun behind the activation by the MIDlet's own MainMenu(). Back leads
 * to the activation form there, as the MIDlet is not activated.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class GameTest extends MidletHarness {
	@BeforeClass
	public static void start() throws Exception {
		startServer();
		startMidlet();
		waitFor( () -> midlet().highscore != null );
		midlet().MainMenu();
	}

	static void select( int index ) throws Exception {
		List menu = screen( List.class );
		menu.setSelectedIndex( index, true );
		// The index set first is the entry taken when the MIDlet gets SELECT_COMMAND, as it would
		// from the platform.
		midlet().commandAction( List.SELECT_COMMAND, menu );
	}

	/* Back, which also stops the game loop on the game panel */
	static void backToMenu() throws Exception {
		press( "Back" );
		// Back also ends the game loop. Waiting until no loop thread remains keeps later counts
		// from loops() exact.
		waitFor( () -> "Activation".equals( current().getTitle() ) && loops() == 0 );
		midlet().MainMenu();
	}

	@Test
	public void a_mainMenuHasFiveEntriesWithIconsAndTicker() throws Exception {
		List menu = screen( List.class );
		assertEquals( 5, menu.size() );
		String[] labels = { "Bubbles", "High Score", "Sound", "Credits", "Exit" };
		for( int i = 0; i < 5; i++ ) {
			assertEquals( labels[i], menu.getString( i ) );
			assertNotNull( menu.getImage( i ) );
		}
		assertEquals( "Q-Bubbles", menu.getTicker().getString() );
	}

	@Test
	public void b_playRunsOneLoopAndTheMusicUntilBack() throws Exception {
		select( 0 );
		bubblesPanel panel = screen( bubblesPanel.class );
		waitFor( () -> panel.musicPlayer != null && panel.musicPlayer.getState() == Player.STARTED );
		// Exactly one loop thread is running once play starts.
		assertEquals( 1, loops() );
		int x = (Integer) field( panel, "gunX" );
		key( Canvas.LEFT );
		// One LEFT press moves gunX left by 2, so a start at 40 ends at 38.
		waitFor( () -> (Integer) field( panel, "gunX" ) == x - 2 );
		backToMenu();
		assertNull( panel.musicPlayer );
	}

	/* the threads running the game loop */
	static int loops() {
		int loops = 0;
		for( StackTraceElement[] stack : Thread.getAllStackTraces().values() ) {
			for( StackTraceElement e : stack ) {
				// Frames are counted, so each thread that is inside bubblesPanel.run adds one.
				if( e.getClassName().equals( "bubblesPanel" ) && e.getMethodName().equals( "run" ) ) loops++;
			}
		}
		return loops;
	}

	static void startLoop( bubblesPanel panel ) throws Exception {
		// running is set before the thread starts, so the flag is already true when run begins.
		panel.running = true;
		new Thread( panel ).start();
	}

	static void stopLoop( bubblesPanel panel ) throws Exception {
		panel.running = false;
		// Only the flag is cleared here, so the wait makes sure no frame in progress can overwrite
		// fields the caller sets next.
		waitFor( () -> loops() == 0 );
	}

	/* puts the ball on this sprite with this score, and runs the game loop until the score changes */
	static void hit( bubblesPanel panel, Sprite target, int score ) throws Exception {
		stopLoop( panel );
		( (Sprite) field( panel, "gunSprite" ) ).setPosition( target.getX(), target.getY() );
		set( panel, "score", score );
		startLoop( panel );
		// The loop runs until a frame has changed the score, which marks that the hit was handled.
		waitFor( () -> (Integer) field( panel, "score" ) != score );
		stopLoop( panel );
	}

	@Test
	public void c_aCaughtBubbleScoresDropsFromTheTopAndRaisesTheLevel() throws Exception {
		bubblesPanel panel = (bubblesPanel) field( midlet(), "gamePanel" );
		set( panel, "speed", 11 );
		set( panel, "frameCounter", 3 );
		// Starting from score 4 and speed 11, catching bubble 7 should give score 5, speed 12,
		// bubble 7 back at originY + 2 and a gun sprite 31 wide.
		hit( panel, ( (Sprite[]) field( panel, "bubbleSprites" ) )[7], 4 );
		assertEquals( 5, field( panel, "score" ) );
		assertEquals( (Integer) field( panel, "originY" ) + 2, ( (int[]) field( panel, "bubbleY" ) )[7] );
		assertEquals( 12, field( panel, "speed" ) );
		assertEquals( 31, ( (Sprite) field( panel, "gunSprite" ) ).getWidth() );
	}

	@Test
	public void c_mineEndsTheGameAndKeepsOnlyABetterBest() throws Exception {
		bubblesPanel panel = (bubblesPanel) field( midlet(), "gamePanel" );
		Sprite mine = ( (Sprite[]) field( panel, "mineSprites" ) )[4];
		hit( panel, mine, 7 );
		assertTrue( (Boolean) field( panel, "gameOver" ) );
		assertEquals( 7, field( panel, "finalScore" ) );
		// With a score of 7 and nothing stored before, the mine makes 7 the stored best, and speed
		// drops back to 1.
		assertEquals( 7, midlet().highscore.getCurrentHighScore() );
		assertEquals( 1, field( panel, "speed" ) );

		select( 0 );
		screen( bubblesPanel.class );
		// UP on the game-over panel starts a new game.
		key( Canvas.UP );
		waitFor( () -> !(Boolean) field( panel, "gameOver" ) );
		hit( panel, mine, 3 );
		assertEquals( 3, field( panel, "finalScore" ) );
		// A later game ending at 3 leaves the stored best at 7.
		assertEquals( 7, midlet().highscore.getCurrentHighScore() );
		backToMenu();
	}

	@Test
	public void d_playAgainRestartsTheMusicUntilItsEnd() throws Exception {
		select( 0 );
		bubblesPanel panel = screen( bubblesPanel.class );
		waitFor( () -> panel.musicPlayer != null && panel.musicPlayer.getState() == Player.STARTED && loops() == 1 );
		// The test calls playerUpdate with END_OF_MEDIA as the player would, and the panel then
		// drops both the player and its stream.
		panel.playerUpdate( panel.musicPlayer, PlayerListener.END_OF_MEDIA, null );
		assertNull( panel.musicPlayer );
		assertNull( panel.musicStream );
		backToMenu();
	}

	@Test
	public void e_randStaysWithinMinAndMax() throws Exception {
		bubblesPanel panel = (bubblesPanel) field( midlet(), "gamePanel" );
		for( int i = 0; i < 10000; i++ ) {
			// Both bounds are inclusive, and 10000 draws check that no value falls outside
			// 32..202.
			int r = panel.rand( 32, 202 );
			assertTrue( r >= 32 && r <= 202 );
		}
	}

	@Test
	public void f_soundSettingIsStoredAndReadByTheGame() throws Exception {
		select( 2 );
		assertSame( midlet().sound.soundForm, screen( Form.class ) );
		midlet().sound.cg.setSelectedIndex( 0, true );
		press( "Save" );
		screen( List.class );
		// A fresh Sound rereads the record store, so this proves the choice was written and not
		// only selected.
		assertEquals( 0, new QMobileEngine.Sound( "Q-Bubbles" ).getSoundStatus() );
		select( 0 );
		// The game panel picks up the stored Off (0) when a game opens.
		assertEquals( 0, screen( bubblesPanel.class ).soundStatus );
		backToMenu();
	}

	static void enterName( String name ) throws Exception {
		Form form = screen( Form.class );
		assertSame( midlet().highscore.nameForm, form );
		( (TextField) form.get( 0 ) ).setString( name );
		press( "Next" );
		screen( highscore.class );
	}

	@Test
	public void g_highScoreAsksForTheNameThenShowsTheBest() throws Exception {
		select( 1 );
		// Ö checks the UTF-8 round trip of the name through the record store.
		enterName( "Ann \u00d6" );
		// A new highscore object reloads from the store. The best score of 7 comes from the mine
		// test, and needsName is false once a name is stored.
		highscore stored = new highscore( "Q-Bubbles", Display.getDisplay( midlet() ) );
		assertEquals( "Ann \u00d6", stored.playerName );
		assertEquals( 7, stored.score );
		assertFalse( stored.needsName );
		press( "Change Player Name" );
		enterName( "Ann \u00d6" );
		backToMenu();
	}

	@Test
	public void h_scoresAreSubmittedAndTheTopFiveFetched() throws Exception {
		select( 1 );
		highscore screen = screen( highscore.class );
		press( "Submit Score" );
		// The server replies in UTF-8, and the expected text holds the two bytes of Ö as two
		// chars, so the reply is kept one char per byte.
		waitFor( () -> screen.responseBuffer != null && screen.responseBuffer.toString().equals( "Score 7 for Ann \u00c3\u0096 is rank 1\n" ) );
		assertTrue( serverLog().contains( "/highscores/submitScore.php?score=7&game=Q-Bubbles&name=Ann%20%C3%96 " ) );

		press( "Change Player Name" );
		enterName( "Bob" );
		screen.setScore( 9 );
		press( "Submit Score" );
		// With 9 above the 7 already stored, Bob ranks 1.
		waitFor( () -> screen.responseBuffer.toString().equals( "Score 9 for Bob is rank 1\n" ) );
		press( "Retrieve Top Five" );
		// Top five lists scores in descending order, one "name score" line each.
		waitFor( () -> screen.responseBuffer.toString().equals( "Bob 9\nAnn \u00c3\u0096 7\n" ) );

		String port = System.getProperty( "http.proxyPort" );
		// The proxy port is pointed at a server that sends its body late, to check that both
		// commands wait for the whole body.
		System.setProperty( "http.proxyPort", String.valueOf( lateServer( "late\n" ) ) );
		String[] commands = { "Submit Score", "Retrieve Top Five" };
		for( int i = 0; i < commands.length; i++ ) {
			// Clearing the buffer first lets the wait tell the new reply apart from the previous
			// "late\n".
			screen.responseBuffer = null;
			press( commands[i] );
			waitFor( () -> screen.responseBuffer != null && screen.responseBuffer.toString().equals( "late\n" ) );
		}
		// Restoring the port sends later requests back to the score server.
		System.setProperty( "http.proxyPort", port );
		backToMenu();
	}

	/* a server whose replies send their body 300 ms after the headers, as on a slow network */
	static int lateServer( String body ) throws Exception {
		ServerSocket server = new ServerSocket( 0 );
		Thread serve = new Thread( () -> {
			while( true ) {
				try( Socket client = server.accept() ) {
					BufferedReader in = new BufferedReader( new InputStreamReader( client.getInputStream() ) );
					// Request headers are skipped up to the blank line. A closed connection yields
					// null here, and the resulting exception ends the thread through the catch.
					while( !in.readLine().isEmpty() ) {}
					OutputStream out = client.getOutputStream();
					// Content-Length uses body.length(), which equals the byte count only for
					// ASCII bodies such as "late\n".
					out.write( ( "HTTP/1.0 200 OK\r\nContent-Length: " + body.length() + "\r\n\r\n" ).getBytes() );
					out.flush();
					Thread.sleep( 300 );
					out.write( body.getBytes() );
				} catch( Exception e ) {
					return;
				}
			}
		} );
		// As a daemon, the thread's endless accept loop does not keep the JVM alive.
		serve.setDaemon( true );
		serve.start();
		return server.getLocalPort();
	}

	@Test
	public void i_creditsShowTitleVersionAndYear() throws Exception {
		select( 3 );
		Form credits = screen( Form.class );
		assertEquals( "Credits", credits.getTitle() );
		StringBuffer text = new StringBuffer();
		for( int i = 0; i < credits.size(); i++ ) {
			text.append( ( (StringItem) credits.get( i ) ).getText() );
		}
		// The three items of the form, joined, spell title, version and year on separate lines.
		assertEquals( "Q-Bubbles\nVersion 2.0\n2007", text.toString() );
		backToMenu();
	}

	@Test
	public void j_bubbleIsASpritePlacedBySetLocation() throws Exception {
		bubble b = new bubble( Image.createImage( "/bubbles.png" ) );
		b.setLocation( 5, 7 );
		Sprite sprite = (Sprite) field( b, "sprite" );
		assertEquals( 5, sprite.getX() );
		assertEquals( 7, sprite.getY() );
	}

	@Test
	public void z_exitEndsTheMidlet() throws Exception {
		select( 4 );
		// Entry 4 is Exit, which ends the MIDlet.
		waitFor( () -> !( MIDletBridge.getCurrentMIDlet() instanceof bubbles ) );
	}
}
