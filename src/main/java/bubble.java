/*
 * Wraps one Sprite built from a bubble image and positions it by its reference pixel.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * This class loadesone bubbles sprites.
 * 
 */
public class bubble {
	private Sprite sprite;

	public bubble(Image b) {
		sprite = new Sprite(b);
	}
	public void setLocation(int x, int y) {
		sprite.setRefPixelPosition(x, y);
	}
}
