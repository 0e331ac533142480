import QMobileEngine.Activation;
import QMobileEngine.Sound;
import QMobileEngine.SplashScreen;
import QMobileEngine.credits;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

/**
 * This is the class that manages most of the functionality in the game,
 * from displaying the menu to loading the game panel. It also holds some
 * core functionality such as loading saved preferences and online
 * activation.
 * 
 */
public class bubbles extends MIDlet implements CommandListener {

    private String 		gameTitle = "Q-Bubbles";	//game name, passed to activation, sound, highscore and credits
                /**
                 * Static, so every instance of this MIDlet shares one Display, which the
                 * constructor sets before any screen is shown.
                 */
                private static Display display;
                private Form 			activationForm;			//form for activation
    private Activation 		activation;				//activation object for handling authentication and activation
    private boolean 		activated = false;		//flag to keep track of activation
    private Command			backCommand;			//back command used in highscore form
                 private Command 		panelBackCommand;		//back command that stops the game panel
                private List			mainMenuList;			//main menu
                 private Ticker 			ticker;					//ticker that uses game title
                private bubblesPanel	gamePanel;				//actual game its self
                 private Image			titleImage;				//title image of the game, "Q-Bubbles"
    private Image			highscoreImage;			//icon for the highscore menu item
    private Image			creditsImage;			//icon for the credits menu item
    private Image			soundImage;				//icon for the sound menu item
    private Image			exitImage;				//icon for the exit menu item
            /**
             * Left package-private because bubblesPanel reads highscore and sound through its
             * midlet reference. Both are only set in startApp.
             */
            highscore   highscore; //highscore object for retrieving, displaying, and setting highscores
      Sound       sound; //sound object for getting and toggling sound

    /**
     * Constructor class for midlet, creates the back commands and loads images used in
     * main menu
     */
    public bubbles(){
        display = Display.getDisplay( this );

        // Both back commands share the label "Back", so the label branch in commandAction fires
        // for either one. panelBackCommand is also matched by reference to stop the game.
        backCommand = new Command( "Back", Command.ITEM, 2 );
        panelBackCommand = new Command( "Back", Command.ITEM, 2 );
         
        // One try covers all five loads, so a failure leaves that image and every later one null.
        // List.append accepts a null image and shows that entry as text only.
        try{
                         //load icons for main menu
            titleImage = Image.createImage( "/Q-Bubbles.png" );
            highscoreImage = Image.createImage( "/high.png");
            creditsImage = Image.createImage( "/credits.png" );
            soundImage = Image.createImage("/speak.png");
            exitImage = Image.createImage("/off.png");
        } catch (Exception ex){
                         //print error
            System.out.println(ex);
            ex.printStackTrace();
        }
        
    }
    /**
     * command action function, watches for commands in any form in the game and does appropriate action
     * too much code to comment on what is happening.
     * @param c Command that was pressed, displayable was being displayed
     */
    public void commandAction( Command c, Displayable d ) {

        // Labels are compared with ==, by reference, so a branch only fires for a Command whose
        // label is the same String object, such as one built from the same literal. The branches
        // are not chained with else, so one command can run several of them.
        String label = c.getLabel();
        //highscore navigation
                if( label == "Retrieve Top Five" ) 
                    highscore.getTopFive(); //get top five scores from online
          if( label == "Submit Score" ) {
                        highscore.submitScore(); //submit score online
        }
        // The name form is submitted before needsName is cleared. From then on, the High Score
        // menu entry shows the scores instead of the name form.
        if( label == "Next" ) {
             highscore.highscoreSubmitName(); //tell highscore that you are finished with the name change form
             highscore.needsName = false; //no longer requires a new name
            highscore.highscore(); //redisplay highscore
             highscore.repaint(); //repaint it
        }
            // While needsName is set, the High Score menu entry keeps opening the name form until
            // Next clears it.
            if( label == "Change Player Name" ) {			

            highscore.needsName = true; //has to get a new name
            highscore.highscoreNameChange(); //highscore name change form
                  highscore.nameForm.setCommandListener( this ); //set command listener to form

        }
        if( label == "Exit" ) {
            destroyApp( true ); //exit game
        }
        // Reached by both back commands. Before activation there is no main menu to return to.
        if( label == "Back" ) {
             if( !activated ) {
                  display.setCurrent( activationForm ); //not activated, go back to activation form
             } else {
                         MainMenu(); //otherwise go back to main menu
            }
        }
                //activation navigation
                if( label == "Submit Code" ) {
                             // activated only turns true after a code validates. From then on,
                             // Back returns to the main menu instead of the activation form.
                             if( activation.submitCode() ) { //submit code was pressed on activation form
                              MainMenu(); //did it validate? return to mainmenu and set activated to true
                 activated = true;
            }
        }
        if( label == "Get Code" ) {

              // getCodeStatus makes Get Code a two-step toggle. The first press shows the email
              // form. The second sends the request, resets the flag and returns to the activation
              // form, so the cycle can repeat.
              if( activation.getCodeStatus == false ) {

                            Form f = activation.getCodeForm(); //get code was pressed, get form from activation
                                                               //object an display it

                  f.setCommandListener( this ); //set listener

                              display.setCurrent( f );

                  activation.getCodeStatus = true;

                 } else {
                      activation.sendCode(); //email was already entered on get code form, request code by
                                                              //contacting back server
                          activation.getCodeStatus = false;

                  display.setCurrent( activationForm );

                 }

        }
        //sound navigation
                 if( c == sound.Save ) {

                            // The selected index itself is stored as the sound setting.
                            int toggle = sound.cg.getSelectedIndex(); //save was pressed, save setting to rms
                 sound.setSound( toggle );
            MainMenu();
        }
                 //game navigation
                if( c == panelBackCommand ) {
                            // Only this reference match stops the game loop. Because this command
                            // also carries the "Back" label, the menu is shown as well.
                            gamePanel.running = false; //back was pressed in game panel, stop running and sound by setting
                                                        //running and soundStatus to 0 and stopping the music
            gamePanel.soundStatus = 0;
            try{ gamePanel.stopMusic(); }catch( Exception e ){}
        }
                // MainMenu() builds a new list each time, so this compares with the current one.
                // Indexes follow its append order: 0 game, 1 high score, 2 sound, 3 credits, 4
                // exit. Reordering the appends means changing these branches too.
                if( d.equals( mainMenuList ) && c == List.SELECT_COMMAND ) {
                              int index = ((List) d).getSelectedIndex(); //something from the main menu was chosen
                                                                         //determine which thing
                                 if( index == 0 ) {
                    					            // The panel is built once and reused. Later
                    					            // selections refresh its sound setting and running
                    					            // flag and start its loop and music again.
                    					            if( gamePanel == null ) {
                                                          gamePanel = new bubblesPanel( this );
                                 		gamePanel.soundStatus = sound.getSoundStatus();
                                             gamePanel.addCommand( panelBackCommand );
                              gamePanel.setCommandListener( this );
                                 display.setCurrent( gamePanel );
                 } else {
                       	                          gamePanel.soundStatus = sound.getSoundStatus();
                                 gamePanel.running = true;
                                 new Thread( gamePanel ).start(); //the loop ended when back was pressed, start it again
                                 if( gamePanel.soundStatus == 1 ) new Thread( new MusicLoader( gamePanel, "/music.mid" ) ).start();
                             display.setCurrent( gamePanel );
                            }
                                } else if( index == 1 ) {
                                     highscore.highscore(); //highscore

                                            // A pending name change takes priority over showing
                                            // the scores.
                                            if( highscore.needsName ) {
                                 			highscore.highscoreNameChange();

                              highscore.nameForm.setCommandListener( this );
                 } else {
                                        display.setCurrent( highscore );
                     }

                 } else if( index == 2 ) {
                          display.setCurrent( sound.soundForm ); //toggle music

                      } else if( index == 3 ) {
                            credits creditsScreen = new credits(); 
                                            Form f = creditsScreen.creditsView( gameTitle, "2.0", "2007" ); //credits
        	
                            f.setCommandListener( this );
                            display.setCurrent( f );

                 } else if( index == 4 ) {
                               destroyApp( true ); //exit game
                     }	
        }

    }
        /**
         * Draws main menu
         *
         */
        public void MainMenu() {
             // A new List and Ticker are built on every call and the previous menu object is
             // dropped. commandAction compares against whichever list is current.
             ticker = new Ticker( "Q-Bubbles" ); //initialize components

             mainMenuList = new List( "Q-Bubbles", List.IMPLICIT ); //add list items

             mainMenuList.append( "Bubbles", titleImage );
             mainMenuList.append( "High Score", highscoreImage );
             mainMenuList.append( "Sound", soundImage );
             mainMenuList.append( "Credits", creditsImage );
             mainMenuList.append( "Exit", exitImage );

             mainMenuList.setTicker( ticker );
             mainMenuList.setCommandListener( this );

             display.setCurrent( mainMenuList ); //display menu

        }

    public void startApp() {
                // Called again when the platform resumes the MIDlet after pauseApp; everything below
                // already exists then and is kept.
                if( highscore != null ) return;
                SplashScreen splash = new SplashScreen();
                try {
                              display.setCurrent( splash ); //display splash
                              // Blocks startApp for 1.5 seconds while the splash shows. Everything
                              // below is created only afterwards.
                              Thread.sleep( 1500 );
        } catch( Exception ex ) { System.out.println(ex); }

              activation = new Activation(gameTitle); //activation object
        activation.initRecordStore();
                 // sound must exist before the menu can start a game, because the bubblesPanel
                 // constructor reads its status.
                 sound = new Sound(gameTitle); //sound object
        sound.soundForm.setCommandListener( this );
                 //set current form
        activated = activation.needActivating();
                 // A true result from needActivating() is treated as already activated and goes
                 // straight to the main menu.
                 if( !activated ) {
             activationForm = activation.activationForm(); //initialize and show get activation
            activationForm.setCommandListener( this );
                         display.setCurrent( activationForm );
             try{
                 // If the property is null, startsWith throws and the empty catch skips the focus
                 // move. On platforms not matching the prefix, focus goes to activation.codeField.
                 String platform = System.getProperty("microedition.platform");
                 if( !platform.startsWith("Nokia")) 
                       {
                             display.setCurrentItem(activation.codeField);
                    }
            }catch(Exception e) {}

        } else {
              MainMenu(); //main menu

        }
                // All three use priority 0. Their labels must be the same literals that
                // commandAction compares by reference.
                Command topFiveCommand = new Command( "Retrieve Top Five", Command.ITEM, 0 ); //initialize highscore object
                 Command submitScoreCommand = new Command( "Submit Score", Command.ITEM, 0 );
                  Command changeNameCommand = new Command( "Change Player Name", Command.ITEM, 0 );		 

        highscore = new highscore( gameTitle, display );

        highscore.addCommand( submitScoreCommand );
                       highscore.addCommand( topFiveCommand );
                       highscore.addCommand( changeNameCommand );

        highscore.addCommand( backCommand );
        highscore.setCommandListener( this );

    }

  public void pauseApp() { }

    /**
     * The flag is ignored, and the MIDlet always tells the platform it is finished.
     */
    public void destroyApp( boolean unconditional ) {
                               notifyDestroyed();
    }

}
