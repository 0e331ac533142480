package QMobileEngine;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * The game's online activation. Only the activation server's OK grants it; a granted activation
 * is kept in a record store named after the game title.
 *
 */
public class Activation {
	private String gameTitle;				//game name, sent to the activation server
	private RecordStore store;				//keeps a granted activation
	public TextField codeField;				//code field of the activation form
	private TextField emailField;			//email field of the get code form
	public boolean getCodeStatus = false;	//set while the get code form is showing

	public Activation( String gameTitle ) {
		this.gameTitle = gameTitle;
	}
	/**
	 * Opens the record store that keeps a granted activation.
	 */
	public void initRecordStore() {
		try {
			store = RecordStore.openRecordStore( gameTitle + "Activation", true );
		} catch( Exception e ) {
			System.out.println( e );
		}
	}
	/**
	 * True only when a granted activation is stored.
	 */
	public boolean needActivating() {
		try {
			return store.getNumRecords() > 0;
		} catch( Exception e ) {
			return false;
		}
	}
	public Form activationForm() {
		Form f = new Form( "Activation" );
		codeField = new TextField( "Activation code", "", 32, TextField.ANY );
		f.append( codeField );
		f.addCommand( new Command( "Submit Code", Command.ITEM, 1 ) );
		f.addCommand( new Command( "Get Code", Command.ITEM, 2 ) );
		f.addCommand( new Command( "Exit", Command.EXIT, 3 ) );
		return f;
	}
	/**
	 * Sends the entered code to the activation server. Only a 200 reply whose body is OK grants
	 * the activation, which is then stored.
	 */
	public boolean submitCode() {
		try {
			String reply = request( "submitCode.php?game=" + encode( gameTitle ) + "&code=" + encode( codeField.getString() ) );
			if( !"OK".equals( reply.trim() ) ) {
				return false;
			}
			byte[] granted = "OK".getBytes();
			store.addRecord( granted, 0, granted.length );
			return true;
		} catch( Exception e ) {
			System.out.println( e );
			return false;
		}
	}
	public Form getCodeForm() {
		Form f = new Form( "Get Code" );
		emailField = new TextField( "Email", "", 64, TextField.EMAILADDR );
		f.append( emailField );
		f.addCommand( new Command( "Get Code", Command.ITEM, 1 ) );
		f.addCommand( new Command( "Back", Command.BACK, 2 ) );
		return f;
	}
	/**
	 * Asks the activation server to mail a code to the entered email.
	 */
	public void sendCode() {
		try {
			request( "getCode.php?game=" + encode( gameTitle ) + "&email=" + encode( emailField.getString() ) );
		} catch( Exception e ) {
			System.out.println( e );
		}
	}
	/*
	 * sends one request to the activation server and returns the body of its 200 reply
	 */
	private String request( String query ) throws Exception {
		HttpConnection c = (HttpConnection)Connector.open( "http://scores.example/activation/" + query );
		try {
			if( c.getResponseCode() != HttpConnection.HTTP_OK ) {
				throw new Exception( "HTTP response code: " + c.getResponseCode() );
			}
			InputStream is = c.openInputStream();
			StringBuffer body = new StringBuffer();
			int ch;
			while( ( ch = is.read() ) != -1 ) {
				body.append( (char) ch );
			}
			is.close();
			return body.toString();
		} finally {
			c.close();
		}
	}
	/*
	 * percent-encodes every UTF-8 byte that is not a letter, a digit or one of - _ . ~
	 */
	private static String encode( String value ) throws Exception {
		byte[] bytes = value.getBytes( "UTF-8" );
		StringBuffer out = new StringBuffer();
		for( int i = 0; i < bytes.length; i++ ) {
			char ch = (char) ( bytes[i] & 0xff );
			if( Character.isDigit( ch ) || ( ch | 0x20 ) >= 'a' && ( ch | 0x20 ) <= 'z' || "-_.~".indexOf( ch ) >= 0 ) {
				out.append( ch );
			} else {
				out.append( ch < 16 ? "%0" : "%" ).append( Integer.toHexString( ch ) );
			}
		}
		return out.toString();
	}
}
