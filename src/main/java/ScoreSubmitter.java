/*
 * Sends the highscore object's score and encoded player name to the score server in one GET
 * request. It copies the reply body into the shared responseBuffer, then asks the highscore screen
 * to repaint whether or not the request succeeded.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Submits the new score and player name to the online highscore server
 * and stores the server's response.
 * 
 */
class ScoreSubmitter implements Runnable {
        private final highscore observer;
        ScoreSubmitter(highscore manager){
         		observer = manager;
        }
        public void run(){
                  HttpConnection c = null;
                  InputStream is = null;
         	try {
                 // Only the name goes through encode; the score is appended as its plain decimal
                 // text.
                 String url = "http://scores.example/highscores/submitScore.php?score=" + observer.score + "&game=Q-Bubbles" + "&name=" + encode(String.valueOf(observer.playerName));
                 c = (HttpConnection)Connector.open(url);

           c.setRequestProperty("User-Agent","Mozilla/4.0");
              c.setRequestProperty("X-Studio", ".com");
             	is = c.openInputStream();
                  // The buffer is replaced before reading, so it holds just this reply. Bytes are
                  // appended before the status check, so the body of a non-OK reply stays in it.
                  observer.responseBuffer = new StringBuffer();
                  int ch;
             while((ch = is.read()) != -1) { 
                     observer.responseBuffer.append((char) ch);
                    }
                 int rc = c.getResponseCode();
                System.out.println(rc);
              if (rc != HttpConnection.HTTP_OK) {
                       throw new IOException("HTTP response code: " + rc);
              }
                } catch (Exception e){
         } finally {
                  // Either the stream or the connection may still be null if opening failed; these
                  // catches absorb that.
                  try { is.close(); } catch (Exception e) { }
                  try { c.close(); } catch (Exception e) { }
         }
         		observer.repaint();
       }

        /*
         * percent-encodes a value so it can be placed in the query string
         */
        private static String encode(String value) throws UnsupportedEncodingException {
                 byte[] bytes = value.getBytes("UTF-8");
                 StringBuffer out = new StringBuffer();
                 for( int i = 0; i < bytes.length; i++ ) {
                      // Masking turns the signed byte into 0..255, so the shifts below index 0..15
                      // of the hex table.
                      int ch = bytes[i] & 0xff;
                      if( (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
                               || ch == '-' || ch == '_' || ch == '.' || ch == '~' ) {
                           out.append( (char) ch );
                      } else {
                           // Every other byte becomes %XX in upper-case hex. For example, a space
                           // (0x20) gives "%20".
                           out.append( '%' );
                           out.append( "0123456789ABCDEF".charAt( ch >> 4 ) );
                           out.append( "0123456789ABCDEF".charAt( ch & 0xf ) );
                      }
                 }
                 return out.toString();
        }
}
