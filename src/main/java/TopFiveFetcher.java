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
   		try {
         	          String url = "http://scores.example/highscores/top10.php?game=Q-Bubbles";
                // A fresh buffer is set before connecting, so a failed fetch leaves it empty.
                observer.responseBuffer =  new StringBuffer();
                HttpConnection c = null;
                    int rc;
                   c = (HttpConnection)Connector.open(url);
                c.setRequestProperty("User-Agent","Mozilla/4.0");
                    InputStream is = c.openInputStream();
               // Reading stops once available() reports 0, so only bytes already received are
               // kept. Each byte becomes one char without decoding.
               while(is.available() > 0) { 
              observer.responseBuffer.append((char) is.read());
                }
             rc = c.getResponseCode();
              // A non-200 code is thrown into the empty catch, so repaint is skipped.
              if (rc != HttpConnection.HTTP_OK) {
              throw new IOException("HTTP response code: " + rc);
             }
           		observer.repaint();
      		} catch (Exception e){ }
	}
}
