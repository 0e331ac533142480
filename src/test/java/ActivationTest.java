/*
 * Drives one MIDlet session from start-up through the activation form, with no activation ever
 * granted. The tests run in name order and share that session, so each one begins on the screen
 * the previous one left. a starts the MIDlet, b and c work the form's commands and check the
 * request lines in the server log, and z exits.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.microemu.MIDletBridge;

import QMobileEngine.Activation;

/**
 * The start and the activation form, with no activation stored and the stand-in server, which
 * always refuses.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class ActivationTest extends MidletHarness {
	@BeforeClass
	public static void start() throws Exception {
		// The server is started once, before the MIDlet, so the proxy settings are in place before
		// any request is made.
		startServer();
	}

	static Form activationForm() throws Exception {
		waitFor( () -> "Activation".equals( current().getTitle() ) );
		return (Form) current();
	}

	@Test
	public void a_startShowsTheSplashThenTheActivationForm() throws Exception {
		startMidlet();
		screen( QMobileEngine.SplashScreen.class );
		Form form = activationForm();
		// The form's first item has to be the Activation's own codeField, so text set on
		// activation.codeField is what submitCode sends.
		assertSame( ( (Activation) field( midlet(), "activation" ) ).codeField, form.get( 0 ) );

		highscore scores = midlet().highscore;
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		// Pausing and resuming must keep the same highscore object and leave the activation form
		// current.
		assertSame( scores, midlet().highscore );
		assertSame( form, current() );
	}

	@Test
	public void b_getCodeSendsTheEmailAndBackReturns() throws Exception {
		press( "Get Code" );
		waitFor( () -> "Get Code".equals( current().getTitle() ) );
		( (TextField) ( (Form) current() ).get( 0 ) ).setString( "ann b@example.org" );
		press( "Get Code" );
		activationForm();
		// encode keeps only letters, digits and -_.~, so the space becomes %20 and the @ becomes
		// %40. The trailing space is where the URL ends in the logged request line.
		assertTrue( serverLog().contains( "/activation/getCode.php?game=Q-Bubbles&email=ann%20b%40example.org " ) );

		press( "Get Code" );
		waitFor( () -> "Get Code".equals( current().getTitle() ) );
		press( "Back" );
		activationForm();
	}

	@Test
	public void c_submitCodeIsRefusedAndNothingIsStored() throws Exception {
		Activation activation = (Activation) field( midlet(), "activation" );
		String[] codes = { "1234", "" };
		for( int i = 0; i < codes.length; i++ ) {
			activation.codeField.setString( codes[i] );
			press( "Submit Code" );
			// For the empty code the log must hold "code=" followed directly by the space, so even
			// an empty code is sent.
			assertTrue( serverLog().contains( "/activation/submitCode.php?game=Q-Bubbles&code=" + codes[i] + " " ) );
			assertFalse( (Boolean) field( midlet(), "activated" ) );
			assertFalse( activation.needActivating() );
			assertSame( activation.codeField, activationForm().get( 0 ) );
		}
	}

	@Test
	public void z_exitEndsTheMidlet() throws Exception {
		press( "Exit" );
		waitFor( () -> !( MIDletBridge.getCurrentMIDlet() instanceof bubbles ) );
	}
}
