package QMobileEngine;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The engine's splash screen, shown while the game starts.
 *
 */
public class SplashScreen extends Canvas {
	protected void paint( Graphics g ) {
		g.setColor( 0 );
		g.fillRect( 0, 0, getWidth(), getHeight() );
		g.setColor( 0xffffff );
		g.drawString( "QMobileEngine", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE );
	}
}
