package evsaria;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest
{
    @Test
    public void firstRunFillsTheStoreAndTheIntroLeadsToTheMenuByItself() throws Exception
    {
        Phone.start();
        SplashCanvas splash = (SplashCanvas) Phone.current();
        assertEquals(-2, splash.splashId);

        RecordStore store = RecordStore.openRecordStore("EvsariaSaveGame", false);
        assertEquals(12, store.getNumRecords());
        assertArrayEquals(new byte[] {1, 0}, store.getRecord(1));
        assertArrayEquals(new byte[] {1, 1, 1}, store.getRecord(2));
        assertArrayEquals(new byte[] {4, 0, 8}, store.getRecord(12));
        store.closeRecordStore();
        assertTrue(Options.lights);

        // The intro fades in, then out by itself after its timer, and screen 21's title follows
        Phone.waitFor("the title fade", () -> splash.alpha > 0);
        Phone.waitFor("screen 21", () -> splash.splashId == 21);
        assertEquals("Evsaria", splash.title);
        // Its body is packed into lines no wider than 215 pixels, each space counted
        for (int i = 0; i < splash.lineCount; i++)
        {
            assertTrue(splash.bodyLines[i], GameState.smallFont.stringWidth(splash.bodyLines[i]) <= Screen.width - 25);
        }

        // Screen 21: a key ends the title, then the body scrolls with up and down
        Phone.waitFor("the title", () -> splash.state == 1);
        Phone.key(-6);
        Phone.waitFor("the body", () -> splash.state == 7);
        Phone.action(Canvas.DOWN);
        assertTrue(splash.textY < 40 && splash.textY >= splash.scrollLimit);
        Phone.action(Canvas.UP);
        assertEquals(40, splash.textY);

        // Fire fades the body out and the menu shows, moving with up and down
        Phone.action(Canvas.FIRE);
        Phone.waitFor("the menu", () -> splash.state == 10);
        Phone.action(Canvas.DOWN);
        assertEquals(1, Phone.menu(splash).selected);
    }
}
