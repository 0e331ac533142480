import java.io.File;
import java.net.ServerSocket;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless launcher, with the stand-in server from stubs/
 * behind the JVM's HTTP proxy settings, and works its screens as the platform would.
 */
class MidletHarness {
	static Process server;
	static File serverLog;

	static void startServer() throws Exception {
		int port;
		try( ServerSocket free = new ServerSocket( 0 ) ) {
			port = free.getLocalPort();
		}
		serverLog = File.createTempFile( "ScoreServer", ".log" );
		serverLog.deleteOnExit();
		String java = System.getProperty( "java.home" ) + File.separator + "bin" + File.separator + "java";
		server = new ProcessBuilder( java, "stubs/ScoreServer.java", String.valueOf( port ) ).redirectErrorStream( true ).redirectOutput( serverLog ).start();
		Runtime.getRuntime().addShutdownHook( new Thread( server::destroy ) );
		System.setProperty( "http.proxyHost", "127.0.0.1" );
		System.setProperty( "http.proxyPort", String.valueOf( port ) );
		long end = System.currentTimeMillis() + 30000;
		while( true ) {
			try( java.net.Socket s = new java.net.Socket( "127.0.0.1", port ) ) {
				return;
			} catch( java.io.IOException notYet ) {
				if( System.currentTimeMillis() > end ) throw notYet;
				Thread.sleep( 100 );
			}
		}
	}

	/** what the stand-in has printed, a line a request */
	static String serverLog() throws Exception {
		return new String( java.nio.file.Files.readAllBytes( serverLog.toPath() ), "UTF-8" );
	}

	/** starts the MIDlet on its own thread and returns once it is created */
	static bubbles startMidlet() throws Exception {
		System.setProperty( "java.awt.headless", "true" );
		new Thread( () -> Headless.main( new String[]{ "--rms", "memory", "--appclassloader", "system", "bubbles" } ) ).start();
		waitFor( () -> MIDletBridge.getCurrentMIDlet() instanceof bubbles );
		return (bubbles) MIDletBridge.getCurrentMIDlet();
	}

	/** the platform's key press and release on the current screen, for a game action such as Canvas.UP */
	static void key( int gameAction ) {
		int code = ( (javax.microedition.lcdui.Canvas) current() ).getKeyCode( gameAction );
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed( code );
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased( code );
	}

	/** a private field of the game's own classes, read */
	static Object field( Object owner, String name ) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField( name );
		f.setAccessible( true );
		return f.get( owner );
	}

	/** a private field of the game's own classes, set */
	static void set( Object owner, String name, Object value ) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField( name );
		f.setAccessible( true );
		f.set( owner, value );
	}

	static bubbles midlet() {
		return (bubbles) MIDletBridge.getCurrentMIDlet();
	}

	static Displayable current() {
		return Display.getDisplay( MIDletBridge.getCurrentMIDlet() ).getCurrent();
	}

	/** the current screen, once it is of this kind: setCurrent takes effect on the platform's own thread */
	static <T> T screen( Class<T> kind ) throws Exception {
		try {
			waitFor( () -> kind.isInstance( current() ) );
		} catch( AssertionError e ) {
			throw new AssertionError( "no " + kind.getName() + " but " + current() );
		}
		return kind.cast( current() );
	}

	/** the platform's press of the current screen's command with this label */
	static void press( String label ) throws Exception {
		Displayable d = current();
		java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod( "getCommands" );
		commands.setAccessible( true );
		for( Object c : (Vector<?>) commands.invoke( d ) ) {
			if( ( (Command) c ).getLabel().equals( label ) ) {
				midlet().commandAction( (Command) c, d );
				return;
			}
		}
		throw new AssertionError( "no command " + label + " on " + d );
	}

	interface Condition { boolean holds() throws Exception; }

	static void waitFor( Condition condition ) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while( !condition.holds() ) {
			if( System.currentTimeMillis() > end ) throw new AssertionError( "timed out" );
			Thread.sleep( 20 );
		}
	}
}
