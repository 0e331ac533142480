/*
 * Runs on its own thread to replace the panel's background music. It stops any current player,
 * then opens the MIDI resource and loops it; any failure releases the player and the stream
 * instead.
 */
import javax.microedition.media.Manager;

class MusicLoader implements Runnable {
	private final bubblesPanel observer;
	private final String resourceName;

	MusicLoader(bubblesPanel manager, String resource){
		observer = manager;
		resourceName = resource;
	}
	public void run(){
		try {
			observer.stopMusic();
         			observer.musicStream = getClass().getResourceAsStream(resourceName);
        			observer.musicPlayer = Manager.createPlayer(observer.musicStream,"audio/midi");
         			// A loop count of -1 repeats the track until the player is stopped.
         			observer.musicPlayer.setLoopCount(-1);
        			observer.musicPlayer.addPlayerListener(observer);
         			observer.musicPlayer.realize();
    			observer.musicPlayer.prefetch();
        			observer.musicPlayer.start();
		} 
     		catch (Throwable any) {
			observer.releaseMusic();
    		}
	}
}
