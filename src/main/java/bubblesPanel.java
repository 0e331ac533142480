import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * bubblesPanel is a canvas panel for the game of Bubbles,
 * it loads all sprites and runs the game.
 *
 */
public class bubblesPanel extends GameCanvas implements Runnable,PlayerListener{
              /**
               * Written by the midlet's command handling and read each frame by run(). The loop
               * ends once it is false.
               */
              volatile boolean running = true;	//used to control running for game thread
       private boolean gameOver = false;	//true once the ball hits a mine
                /**
                 * Music is only loaded when this is 1. The midlet sets it to 0 when the game is
                 * left.
                 */
                int soundStatus;			
       private Thread	thread;							//game thread			
       private Random	random;							//random number generator
       private int	width;							//full screen width
       private int	height;							//full screen height	
       private int	originX;						//x offset to adjust play area
       private int	originY;						//y offset to adjust play area
     /**
      * Package-private because MusicLoader fills musicStream and musicPlayer from its own thread.
      */
     InputStream musicStream;	
       Player  musicPlayer;
    private bubbles		midlet;							//bubbles midlet that loaded this class, used for display objects
       private Image	backgroundImage;				//image for background
       private Image	ballImage;						//image for the ball
       private Image	bubbleImage;					//image for the bubbles
       private Image	levelBallImage;					//image for ball as levels progress
       private Image	mineImage;						//image for the mines that must be avoided
    //sprites for objects
    private Sprite		gunSprite;						//ball sprite, "gun" for shooting bubbles
       /**
        * These sizes fix the counts at 8 bubbles and 5 mines. gunBubbles() replaces the position
        * arrays with literals that must keep these lengths, because the loops run to the sprite
        * array length.
        */
       private Sprite[]	bubbleSprites = new Sprite[8];	//bubble sprites
         private int[]		bubbleX = new int[8];			//x position of bubble sprites
      private int[]		bubbleY = new int[8];			//y position of bubble sprites		
       private Sprite[]	mineSprites = new Sprite[5];	//min sprites
       private int[]		mineX = new int[5];				//x position of mine sprites
        private int[]		mineY = new int[5];				//y position of mine sprites
    private int		gunX = 0;						//x position of ball sprite(gun)
        private int		gunY = 0;						//y position of ball sprite(gun)
        /**
         * Ranges from 1 to 12. Ball images for levels 2 to 12 are loaded by name as /ballN.png.
         */
        private int		speed = 1;						//current level, selects the ball image and limits its movement
       private int  	score = 0;						//score of current game
       private int     finalScore = 0;					//score of past game, used for displaying high/final score at end of 
                                                            //game
     private int		frameCounter = 0;				//a frame counter to determine when to move ball to next level
                public bubblesPanel( bubbles midlet ) {
                               // true suppresses ordinary key events, so input is polled with
                               // getKeyStates() in run().
                               super( true );
               this.midlet = midlet;		//bubbles object
               try{
                        width = this.getWidth();	//width of canvas	
                     height = this.getHeight();	//height of canvas
			// midlet.sound must already exist, which startApp arranges before the menu appears.
			soundStatus = midlet.sound.getSoundStatus();	//soundStatus enabeled if set in midlet

                  	if(soundStatus == 1){
                                 // Music loads on its own thread, so realizing the player does not
                                 // hold up the constructor.
                                 MusicLoader musicLoader = new MusicLoader(this,"/music.mid");
                          Thread t = new Thread(musicLoader);
                 		t.start();				

        			}

                    		// The play area is 176 by 176 pixels, centered on the screen. Example:
                    		// a 240 by 320 canvas gives originX 32 and originY 72.
                    		originX = (getWidth()/2)-88; //adjust x and y positons
    			originY = (getHeight()/2)-88;
    			random = new Random(); //random number generator
                backgroundImage = Image.createImage( "/background.png" ); //load respective images
                   ballImage  = Image.createImage( "/ball.png" );
                   bubbleImage =  Image.createImage( "/bubbles.png" );
                   mineImage = Image.createImage( "/mine.png" );
                            // Must follow the image loads, since every sprite is built from them.
                            // A failed load skips this call through the catch.
                            gunBubbles(); //load bubbles
                     }  catch ( Exception e ) {
                           System.out.println(e); //or error
                     }

                     // The game loop starts as soon as the panel is built.
                     thread = new Thread( this ); //run game thread
               thread.start();
        }
        /*
         * loads the bubbles sprites with default position and other defaults
         */
        public void gunBubbles() {
                 // Also called on game over, after speed is reset to 1. This swaps the level ball
                 // back to the base image and returns every object to its start position.
                 gunSprite  = new Sprite( ballImage );   //initialize gun sprite with ball image

                 try {
                     // The ball starts 10 pixels left of center and 55 below it. Example: originX
                     // 32 and originY 72 give 110, 215.
                     gunX = this.originX + 88 - 10; //set ball sprite default posittion
                gunY = this.originY + 88 + 55;


                      gunSprite.setRefPixelPosition( gunX, gunY ); //set ball sprite default position

                      // Bubbles sit 20 pixels apart in x, from 10 to 150 inside the play area.
                      // Positions are top-left corners, since the sprites keep their default
                      // reference pixel.
                      bubbleX  = new int[]{ originX + 10, originX + 30, originX + 50, originX + 70, originX + 90, originX + 110, originX + 130, originX + 150 }; //default positions for bubbles
                     bubbleY  = new int[]{ originY + 5, originY + 45, originY + 23, originY + 87, originY + 65, originY + 43, originY + 69, originY + 15 };

                     mineX = new int[]{ originX + 4, originX + 37, originX + 89, originX + 150, originX + 170 }; //default positions for mines
                      mineY = new int[]{ originY + 5, originY + 45, originY + 23, originY + 87, originY + 95 };

                      for( int x = 0; x < bubbleSprites.length; x++ ) { //load sprites for all 8 bubbles and set default position

                                bubbleSprites[x]  = new Sprite( bubbleImage );

                          bubbleSprites[x].setRefPixelPosition( bubbleX[x], bubbleY[x] );
                }
                      for( int x = 0; x < mineSprites.length; x++ ) { //load mines

                          mineSprites[x]  = new Sprite( mineImage );

                         mineSprites[x].setRefPixelPosition( mineX[x], mineY[x] ); //set default position

                    }
       } catch ( Exception e ) {
               System.out.println(e); //print error
            }
    }

    /*
     * Run Method for game thread		  	
     */
    public void run() { 

                            while( running ) { //while still running

                     // Key states latch a press made since the last call, so a short tap between
                     // frames still counts.
                     int keyState = getKeyStates();
                    if( (keyState & UP_PRESSED ) != 0 ) { //check for up key
                         // While the game is over, UP only clears the flag. Positions were already
                         // reset when the mine was hit.
                         if( this.gameOver ) { //game is over
                           this.gameOver = false; //lets up key pressed later on start a new game
                             this.repaint();
                       } else if( this.gunY > this.originY ) { //not at top of play area? move ball sprite and adjust values, this
                                  this.gunY -= 2; //is the standard code use for all movements for all objects in games

                                  this.gunSprite.setRefPixelPosition( this.gunX, this.gunY );

                 }
              }
                             if( (keyState & LEFT_PRESSED ) != 0 && this.gunX > this.originX ) { //left pressed, same logic as above
                    this.gunX -= 2;

                       this.gunSprite.setRefPixelPosition( this.gunX, this.gunY );

                 }

             // Right and bottom limits shrink by one pixel per level. Example: speed 1 stops at
             // originX + 156 and speed 12 at originX + 145. Because a step is 2 pixels, the ball
             // can end 1 pixel past this bound.
             if( (keyState & RIGHT_PRESSED ) != 0 && this.gunX < this.originX + ( 176 - (19 + this.speed )) ) { //same as above
                         this.gunX += 2;

                       this.gunSprite.setRefPixelPosition( this.gunX, this.gunY );

                  }

             // This bound uses <=, so the ball can end up to 2 pixels past it.
             if( (keyState & DOWN_PRESSED ) != 0 && this.gunY <= this.originY + ( 176 - (19 + this.speed )) ) { //same as above
                          this.gunY += 2;

                                this.gunSprite.setRefPixelPosition( this.gunX, this.gunY );

                      }

            if( !this.gameOver ) { //still playing

                    for( int j = 0; j < this.mineSprites.length; j++ ) { //for all mines

                           	// false means a bounding-box test rather than a pixel-level one.
                           	if( mineSprites[j].collidesWith( gunSprite, false ) ) { //ball collides with mine, game over
                                    speed = 1; //game is over now, set these values for next game
                                 gameOver = true;

                                 gunBubbles();
                            // Only a score above the stored high score is saved. finalScore keeps
                            // the result for the Game Over screen after score is cleared.
                            int hs = midlet.highscore.getCurrentHighScore(); //get current high score, if score of this game is higher, save that
                              finalScore = score; //save final score for displaying later
                                    if( hs < score ) { //score is bigger, set highscore to score

                                      midlet.highscore.setScore( score );

                                }
                 score = 0; //score to 0 for next game

                          }

                            if( mineY[j] > this.originY + 176 ) { //at end of screen? start mine up top again

                                  this.mineX[j] = rand ( originX, originX + 170 ); //new random x value from top of playing area
                              this.mineY[j] = originY; //and y

                            }

                              // Mine j takes bubble j's y plus 2, so each mine travels with the
                              // bubble of the same index. This replaces the y reset above; only
                              // the new x remains.
                              this.mineY[j] = this.bubbleY[j] + 2; //move mine
                              this.mineSprites[j].setRefPixelPosition( this.mineX[j], this.mineY[j] );
                  }

                 for( int i = 0; i < this.bubbleSprites.length; i++ ) { //check for collisions between ball sprite and bubbles

                          if( bubbleSprites[i].collidesWith( gunSprite, false ) ) {
                                                     try {

                                     score += 1;	//score not game over, increase score

                                   // A caught bubble respawns at the top, at a random x from
                                   // originX to originX + 170 inclusive.
                                   bubbleX[i] = rand( originX, originX + 170 ); //new random x value for bubble

                                         bubbleY[i] = originY; //and y.

                                   // A level is gained only when a hit lands on a frame where
                                   // frameCounter is 3. speed stops rising at 12.
                                   if( speed != 12 ) { //next level, increase ball to next image, move to next level
                                             if( frameCounter == 3 ) {
                                            speed += 1;
                                            
                                                           // Requires /ball2.png through /ball12.png. If the
                                                           // load throws, speed has already risen and the old
                                                           // sprite stays.
                                                           levelBallImage = Image.createImage( "/ball" + speed + ".png");

                                                          gunSprite  = new Sprite( this.levelBallImage ); //new image for ball

                                            gunSprite.setRefPixelPosition( gunX, gunY );
                                    }
                               }

                             } catch ( Exception e ) {
                                       System.out.println(e);
                                        e.printStackTrace();
                                   }

                       }

                             // Bubbles fall 2 pixels per frame and wrap to the top once past the
                             // play area's bottom edge at originY + 176.
                             if( bubbleY[i] > this.originY + 176 ) { //at end of screen, start up top again, same logic described earlier for moving objects
                               bubbleY[i] = this.originY;


                             }

                             bubbleY[i] = bubbleY[i] + 2;
                           bubbleSprites[i].setRefPixelPosition( bubbleX[i], bubbleY[i] );

                   }

        }

             // Cycles from 0 to 3 and drives the level-up check.
             frameCounter++;

            if( frameCounter == 4 ) {
                      frameCounter = 0;
            }

            this.repaint(); //repaint panel all moved objects and adjusted values

              try {
                              // 50 ms per frame caps the loop near 20 frames per second. Movement
                              // is counted per frame, so changing this changes game speed.
                              Thread.sleep( 50 ); //take a nap
            } catch( Exception e ) {			}

        }
}

    public void paint( Graphics g ) {

                  // All drawing lives in update(), so paint and update produce the same frame.
                  update( g ); //just call update
     }

    
    public void update( Graphics g ) {

                     // The whole canvas is cleared to black, then the background is drawn at the
                     // play area's origin.
                     g.setColor( 0 ); //set color to black
                       g.fillRect( 0, 0, this.width, height ); //set rectangle for entire screen
                       g.drawImage( backgroundImage, originX, originY, 0 ); //draw background

        if( this.gameOver ) {
            g.setColor( 0xfff600 );
                            // Text positions are offsets from the play area's center at originX +
                            // 88, originY + 88.
                            g.drawString( "Game Over", originX + 88 - 35, originY + 88 - 15, 0 ); //display game
                                                                                                                                //over string and score
                                  g.drawString( "Score: " + this.finalScore, originX + 88 - 29, originY + 88, 0 );
                            g.drawString( "Press UP to", originX + 88 - 35, originY + 88 + 30, 0 );
                            g.drawString( "play again", originX + 88 - 35, originY + 88 + 42, 0 );
        } else {
               g.drawString( "Score: " + this.score, originX + 2, originY + 1, 0 ); //display current score

                 for( int i = 0; i < this.bubbleSprites.length; i++ ) { //draw the bubbles and mines

                       this.bubbleSprites[i].paint( g );
              }
             for( int i = 0; i < this.mineSprites.length; i++ ) {

                            this.mineSprites[i].paint( g );
            }

            this.gunSprite.paint( g ); //paint ball

       }

     }

    /**
     * Returns a value from min to max inclusive. Requires max >= min, since a range of 0 would
     * divide by zero.
     */
    public	int rand( int min, int max ) {
                     int i;
                    int f = random.nextInt(); //bounds checking on the random object random number
                 // Java's % keeps the sign of nextInt(), so the remainder lies between -(max -
                 // min) and max - min, and negating the negative case maps it into range. Example:
                 // min 32, max 202 gives 0 to 170, so 32 to 202.
                 i = f % ( (max)-(min)+1 );
                    if( i < 0 ) { //bounds checking
                           i = -i;
                 }
                return( min + i );
    }
    public void playerUpdate(Player player, String event, Object eventData){
		// Event names are compared by reference with the PlayerListener constant.
		if (event == PlayerListener.END_OF_MEDIA){
              			try{
              				stopMusic();
              			}catch (MediaException me){}
                       		releaseMusic();
    		}
	}
	/**
	 * Steps the player down one state at a time. stop leaves it PREFETCHED, deallocate leaves it
	 * REALIZED, and then it is closed. Each check reads the state left by the step before.
	 */
	final void stopMusic() throws MediaException{
		if (musicPlayer != null){
              			if(musicPlayer.getState() == Player.STARTED){
                        			musicPlayer.stop();
                  		}
    			if(musicPlayer.getState() == Player.PREFETCHED){
                       				musicPlayer.deallocate();
               		}
             		if(musicPlayer.getState() == Player.UNREALIZED
                  			|| musicPlayer.getState() == Player.REALIZED){
                        			musicPlayer.close();
                  		}
          		}
		// If musicStream is null, the resulting exception is swallowed.
		musicPlayer = null;
		try {
			musicStream.close();
        			musicStream = null;      
     		}
  		catch (Exception e) {
			}		
	}
	/**
	 * Drops the player reference without stopping or closing it, then closes the stream.
	 */
	final void releaseMusic(){
		try {
                  		musicPlayer = null;
                           musicStream.close();
                           musicStream = null;
                 }
               catch (Exception e) {
			}	
}

}
