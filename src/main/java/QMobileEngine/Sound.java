package QMobileEngine;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

/**
 * The game's sound setting, 0 for Off and 1 for On, kept in a record store named after the game
 * title.
 *
 */
public class Sound {
	private String storeName;				//record store that keeps the setting
	public Form soundForm;					//form for choosing the setting
	public ChoiceGroup cg;					//index 0 Off, index 1 On
	public Command Save;					//saves the chosen setting

	public Sound( String gameTitle ) {
		storeName = gameTitle + "Sound";
		soundForm = new Form( "Sound" );
		cg = new ChoiceGroup( "Sound", ChoiceGroup.EXCLUSIVE, new String[]{ "Off", "On" }, null );
		cg.setSelectedIndex( getSoundStatus(), true );
		soundForm.append( cg );
		Save = new Command( "Save", Command.OK, 1 );
		soundForm.addCommand( Save );
	}
	/**
	 * The stored setting, 1 (On) while none is stored.
	 */
	public int getSoundStatus() {
		try {
			RecordStore rs = RecordStore.openRecordStore( storeName, true );
			int status = 1;
			if( rs.getNumRecords() > 0 ) {
				status = rs.getRecord( 1 )[0];
			}
			rs.closeRecordStore();
			return status;
		} catch( Exception e ) {
			return 1;
		}
	}
	public void setSound( int status ) {
		try {
			RecordStore rs = RecordStore.openRecordStore( storeName, true );
			byte[] data = new byte[]{ (byte) status };
			if( rs.getNumRecords() > 0 ) {
				rs.setRecord( 1, data, 0, 1 );
			} else {
				rs.addRecord( data, 0, 1 );
			}
			rs.closeRecordStore();
		} catch( Exception e ) {
			System.out.println( e );
		}
	}
}
