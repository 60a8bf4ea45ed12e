/*
 * Checks that the main menu's second item continues a saved game: record 1 holding level 3 and
 * difficulty 2 brings up level 3's splash and then starts level 3.
 */
package evsaria;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ContinueTest
{
    @Test
    public void continueReadsTheSavedLevelAndDifficulty() throws Exception
    {
        Phone.start();
        SplashCanvas splash = Phone.toMenu();
        RecordStore store = RecordStore.openRecordStore("EvsariaSaveGame", false);
        store.setRecord(1, new byte[] {3, 2}, 0, 2);
        store.closeRecordStore();

        // DOWN then FIRE picks the menu's second item, the one Phone.play also uses to continue.
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        assertEquals(3, splash.splashId);
        assertEquals(2, Game.difficulty);
        Phone.toGoal();
        assertEquals(3, Game.level);
    }
}
