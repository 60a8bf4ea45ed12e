/*
 * Opens the difficulty menu from the main menu and backs out with the right soft key. It then
 * picks the second difficulty and checks level 1's splash text before going on to the level's goal
 * banner.
 */
package evsaria;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NewGameTest
{
    @Test
    public void newGameChoosesADifficultyThenPlaysLevelOneThroughItsSplash() throws Exception
    {
        Phone.start();
        SplashCanvas splash = Phone.toMenu();
        Menu main = Phone.menu(splash);

        // The right soft key goes back from the difficulty menu
        Phone.action(Canvas.FIRE);
        Menu difficulty = Phone.menu(splash);
        assertTrue(difficulty != main);
        // Key -7 is the right soft key; the main menu comes back as the same Menu object, not a
        // new one.
        Phone.key(-7);
        assertTrue(Phone.menu(splash) == main);

        // FIRE opens the difficulty menu again, DOWN moves to its second item, and FIRE sets
        // difficulty 1.
        Phone.action(Canvas.FIRE);
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        assertEquals(1, Game.difficulty);
        assertEquals(1, splash.splashId);
        assertEquals("Chương 1", splash.title);
        assertEquals("Làng ven sông", splash.subtitle);
        assertTrue(splash.lineCount > 1);
        assertTrue(splash.bodyLines[splash.lineCount - 1].trim().endsWith("có lợi."));

        Phone.toGoal();
        assertEquals(1, Game.level);
        assertEquals(1, Game.difficulty);
    }
}
