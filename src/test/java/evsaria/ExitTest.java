package evsaria;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ExitTest
{
    @Test
    public void exitSavesTheOptionsAndTheNextStartRestoresThem() throws Exception
    {
        Phone.start();
        Phone.toMenu();
        Options.lights = false;
        Options.vibration = false;

        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        RecordStore store = RecordStore.openRecordStore("EvsariaSaveGame", false);
        assertArrayEquals(new byte[] {0, 1, 0}, store.getRecord(2));
        store.closeRecordStore();

        Options.lights = true;
        Options.vibration = true;
        // The ended MIDlet has no display left, so its next start stops where it shows the splash,
        // after the options are read back
        try
        {
            GameState.midlet.startApp();
        }
        catch (NullPointerException noDisplay)
        {
        }
        assertFalse(Options.lights);
        assertFalse(Options.vibration);
        assertTrue(Options.music);
    }
}
