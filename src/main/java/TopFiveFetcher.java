/*
 * Downloads the top-scores list from the score server into the highscore object's responseBuffer.
 * It repaints that screen only when the reply status is OK. Any failure is swallowed, leaving
 * whatever was read so far in the buffer.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Fetches the top scores from the online highscore server.
 * 
 */
class TopFiveFetcher implements Runnable {
   	private final highscore observer;
  	TopFiveFetcher(highscore manager){
  	observer = manager;
    }
  	public void run(){
                HttpConnection c = null;
                InputStream is = null;
   		try {
         	          String url = "http://scores.example/highscores/top10.php?game=Q-Bubbles";
                // Cleared before connecting, so a failed connection leaves an empty buffer.
                observer.responseBuffer =  new StringBuffer();
                    int rc;
                   c = (HttpConnection)Connector.open(url);
                c.setRequestProperty("User-Agent","Mozilla/4.0");
                    is = c.openInputStream();
               // Reading stops at the end of the reply. Each byte becomes one char without
               // decoding.
               int ch;
               while((ch = is.read()) != -1) { 
              observer.responseBuffer.append((char) ch);
                }
             rc = c.getResponseCode();
              if (rc != HttpConnection.HTTP_OK) {
              throw new IOException("HTTP response code: " + rc);
             }
           		// Reached only after an OK status; on any exception the screen is not repainted
           		// here.
           		observer.repaint();
      		} catch (Exception e){ }
      		finally {
                // Null when opening failed; these catches ignore that.
                try { is.close(); } catch (Exception e) { }
                try { c.close(); } catch (Exception e) { }
      		}
	}
}
