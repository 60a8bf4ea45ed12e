package evsaria;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// This class is used to place the game on the smartphone as an application
public class EvsariaMIDlet extends MIDlet
{
    // Main canvases used for all of the interaction with the user
    private SplashCanvas splash = null;
    private Game game = null;

    
    // Game initialisation
    public final void startApp()
    {
        RecordStore recordStore;
        byte[] data = new byte[3]; 
        recordStore = null;
        
        try
        {
            recordStore = RecordStore.openRecordStore("EvsariaSaveGame", true);
            // On the first run the store is filled in a fixed layout. Record 1 holds the level and
            // difficulty, record 2 the three option flags, and records 3 to 12 hold 4, 0, 8. A new
            // store numbers its records from 1, which the getRecord(2) below relies on.
            if (recordStore.getNumRecords() == 0)
            {
                // The first record is used to indicate the current level. Initialize
                // it to level one with easy difficulty
                data[0] = 1;
                data[1] = 0;
                recordStore.addRecord(data, 0, 2);
                
                // The second record holds the option settings
                data[0] = 1;
                data[1] = 1;
                data[2] = 1;
                recordStore.addRecord(data, 0, 3);
                
                // Add ten more records with default values
                data[0] = 4;
                data[1] = 0;
                data[2] = 8;
                for (int i=0; i<10; i++)
                {
                    recordStore.addRecord(data, 0, 3);
                }
            }
            
            // Restore the option settings
            data = recordStore.getRecord(2);
            
            // Any nonzero byte means on.
            Options.lights = (data[0] != 0);
            Options.music = (data[1] != 0);
            Options.vibration = (data[2] != 0);
            
            // Light 0 is set to level 100 when the backlight option is on, and to 0 otherwise.
            DeviceControl.setLights(0, Options.lights ? 100 : 0);
            
            // Put the records data away
            recordStore.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
        }
        
        // Set up the game by creating a reference to this object
        GameState.setMidlet(this);

        // The game canvas is created before the splash because splash screens can hand over to it
        // through showGame.
        game = new Game();
        
        splash = new SplashCanvas();
        splash.loadSplash(-2);
        
        // Display the splash screen
        Display.getDisplay(this).setCurrent(splash);
    }


    // Nothing to do when paused
    public final void pauseApp()
    {
    }


    // Save all data and cleanup before exiting
    public final void destroyApp(boolean unconditional)
    {
        RecordStore recordStore = null;
        byte[] data = new byte[3];

        try
        {
            // The store is not created here. If it is missing, the save is skipped, but
            // notifyDestroyed is still called.
            recordStore = RecordStore.openRecordStore("EvsariaSaveGame", false);

            // Save all of the current options in the options record
            data[0] = Options.lights ? (byte) 1 : (byte) 0;
            data[1] = Options.music ? (byte) 1 : (byte) 0;
            data[2] = Options.vibration ? (byte) 1 : (byte) 0;
            recordStore.setRecord(2, data, 0, data.length);
            
            recordStore.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
        }
        notifyDestroyed();
    }


    // Display the main menu for the game
    final void showMenu()
    {
        game.stopLoop();
        showScreen(21);
    }


    // This method will show the requested splash screen in place of the game
    public final void showScreen(int screenId)
    {
        // Halt the game canvas
        game.stopLoop();

        // Load in the correct splash screen
        splash.loadSplash(screenId);

        // Make the splash screen the current screen to be displayed
        Display.getDisplay(this).setCurrent(splash);
    }


    // This method will launch the game following the main menu or the level transitions
    public final void showGame (int mapNumber)
    {
        // Halt the splash canvas
        splash.stopLoop();

        // Start the new level
        game.loadLevel(mapNumber);

        // Indicate the current canvas class where to send the user input
        Display.getDisplay(this).setCurrent(game);
    }
    
    
    // Save the level reached with its difficulty in record 1, then show its splash screen, which
    // starts it; past level 10 that is the ending
    public final void startLevel(int level)
    {
        byte[] data = {(byte) level, Game.difficulty};

        try
        {
            RecordStore recordStore = RecordStore.openRecordStore("EvsariaSaveGame", true);
            recordStore.setRecord(1, data, 0, data.length);
            recordStore.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
        }

        showScreen(level);
    }


    // Load the difficulty selected by the user
    public final void selectDifficulty(int difficulty)
    {
        // A new game starts at level 1 with the chosen difficulty, not from saved data.
        Game.difficulty = (byte) difficulty;
        Battle.loadedFromSave = false;
        GameState.midlet.showScreen(1);
    }
    

    // This method will reload the settings of a previous session by reading the save game data
    public final void loadGame()
    {
        RecordStore recordStore = null;
        byte[] data = null;
        
        // Attempt to load the saved game
        try
        {
            // Record 1 holds the saved level followed by the difficulty. The level is shown
            // through its splash screen, which then starts that level.
            recordStore = RecordStore.openRecordStore("EvsariaSaveGame", false /* Don't create if not found */);
            
            // Retrieve the current level saved game that the user was previously playing
            data = recordStore.getRecord(1);

            // The recordstore is no longer needed
            recordStore.closeRecordStore();
        }
        
        catch (RecordStoreException e)
        {
        }
        
        Game.difficulty = data[1];
        
        // Continue with the new game
        GameState.midlet.showScreen(data[0]);
    }

}
