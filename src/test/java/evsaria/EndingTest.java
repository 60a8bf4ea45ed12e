/*
 * Wins level 10 and follows what comes next: a splash with id 11, then id 12 with its own title,
 * then the intro at id -2, and finally the main menu.
 */
package evsaria;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class EndingTest
{
    @Test
    public void winningLevelTenShowsTheEndingThenTheIntroAndTheMenu() throws Exception
    {
        Phone.start();
        Phone.play(10);
        Phone.toTurn();
        Phone.win();
        // The key Phone uses as fire dismisses the win banner.
        Phone.key(-6);
        Phone.waitFor("the ending", () -> Phone.current() instanceof SplashCanvas);
        SplashCanvas splash = (SplashCanvas) Phone.current();
        assertEquals(11, splash.splashId);
        Phone.fireUntil("the ending's title", () -> splash.splashId == 12);
        assertEquals("Hết", splash.title);
        Phone.fireUntil("the intro", () -> splash.splashId == -2);
        Phone.toMenu();
    }
}
