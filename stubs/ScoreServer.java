/*
 * Stand-in for the game's score server and its activation (licence) server, which can't be had.
 * Run as `java stubs/ScoreServer.java PORT`; the MIDlet reaches it through the JVM settings
 * http.proxyHost and http.proxyPort, so a request line holds the whole URL. Scores stay in memory
 * while it runs. The activation server always refuses.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
	/* one stored score: game, name, score */
	record Entry( String game, String name, int score ) {}

	static final List<Entry> scores = new ArrayList<>();

	public static void main( String[] args ) throws Exception {
		try( ServerSocket server = new ServerSocket( Integer.parseInt( args[0] ), 50, InetAddress.getLoopbackAddress() ) ) {
			System.out.println( "ScoreServer listening on 127.0.0.1:" + args[0] );
			while( true ) {
				try( Socket client = server.accept() ) {
					handle( client );
				} catch( Exception e ) {
					System.out.println( e );
				}
			}
		}
	}

	static void handle( Socket client ) throws Exception {
		BufferedReader in = new BufferedReader( new InputStreamReader( client.getInputStream(), StandardCharsets.ISO_8859_1 ) );
		String requestLine = in.readLine();
		if( requestLine == null ) {
			return;
		}
		for( String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine() ) {
		}
		URI uri = new URI( requestLine.split( " " )[1] );
		String path = uri.getPath();
		Map<String, String> query = query( uri.getRawQuery() );
		String status = "200 OK";
		StringBuilder body = new StringBuilder();
		if( path.startsWith( "/activation/" ) ) {
			status = "403 Forbidden";
			body.append( "activation refused: this is a stand-in that grants nothing\n" );
		} else if( path.equals( "/highscores/submitScore.php" ) ) {
			Entry entry = new Entry( query.get( "game" ), query.get( "name" ), Integer.parseInt( query.get( "score" ) ) );
			scores.add( entry );
			int rank = 1;
			for( Entry e : scores ) {
				if( e.game().equals( entry.game() ) && e.score() > entry.score() ) {
					rank++;
				}
			}
			body.append( "Score " + entry.score() + " for " + entry.name() + " is rank " + rank + "\n" );
		} else if( path.equals( "/highscores/top10.php" ) ) {
			scores.stream().filter( e -> e.game().equals( query.get( "game" ) ) )
					.sorted( ( a, b ) -> b.score() - a.score() ).limit( 5 )
					.forEach( e -> body.append( e.name() + " " + e.score() + "\n" ) );
		} else {
			status = "404 Not Found";
			body.append( "not found\n" );
		}
		System.out.println( requestLine + " -> " + status );
		byte[] bytes = body.toString().getBytes( StandardCharsets.UTF_8 );
		byte[] head = ( "HTTP/1.0 " + status + "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + bytes.length
				+ "\r\nConnection: close\r\n\r\n" ).getBytes( StandardCharsets.ISO_8859_1 );
		OutputStream out = client.getOutputStream();
		out.write( head );
		out.write( bytes );
		out.flush();
	}

	static Map<String, String> query( String raw ) {
		Map<String, String> values = new HashMap<>();
		if( raw != null ) {
			for( String pair : raw.split( "&" ) ) {
				String[] kv = pair.split( "=", 2 );
				values.put( kv[0], kv.length > 1 ? URLDecoder.decode( kv[1], StandardCharsets.UTF_8 ) : "" );
			}
		}
		return values;
	}
}
