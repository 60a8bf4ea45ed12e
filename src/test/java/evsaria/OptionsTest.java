/*
 * Toggles each setting in the in-game options menu and checks both its label and its effect, then
 * takes the exit item through its confirmation. Whether vibration is on is judged from what the
 * emulator prints when a command is refused.
 */
package evsaria;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OptionsTest
{
    // What the phone does when a command is refused
    private static String refuse()
    {
        // Captures System.out around a move order fired on the unit's own cell; the two back keys
        // then step back out of the move and its menu.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        Phone.confirmOn(Battle.playerUnits[0]);
        Phone.choose(0);
        Phone.action(Canvas.FIRE);
        Phone.key(-7);
        Phone.key(-7);
        // System.out is put back before returning, so later output reaches the console again.
        System.setOut(out);
        return printed.toString();
    }

    @Test
    public void theOptionsMenuTogglesEachSettingAndExitsAfterConfirming() throws Exception
    {
        Phone.start();
        Game game = Phone.play(1);
        Phone.toTurn();
        assertTrue(refuse().contains("vibrating"));

        // Key 42 opens the options menu, and each choice flips one setting and rewrites its label.
        Phone.key(42);
        assertTrue(game.currentMenu == game.optionsMenu);
        Phone.choose(0);
        assertFalse(Options.lights);
        assertTrue(game.optionsMenu.items[0].endsWith("Tắt"));
        Phone.choose(1);
        assertFalse(Options.vibration);
        assertEquals("Rung:Tắt", game.optionsMenu.items[1]);
        Phone.choose(2);
        assertFalse(Options.music);
        assertEquals("Nhạc:Tắt", game.optionsMenu.items[2]);
        Phone.key(-7);
        // With vibration off, the same refused command no longer prints the vibration message.
        assertFalse(refuse().contains("vibrating"));

        // Exit asks first: back returns to the options, confirming goes to the main menu
        Phone.key(42);
        // Item 3 asks to exit; in the confirm menu, item 1 goes back to the options and item 0
        // leaves for the main menu splash, id 21.
        Phone.choose(3);
        assertTrue(game.currentMenu == game.confirmMenu);
        Phone.choose(1);
        assertTrue(game.currentMenu == game.optionsMenu);
        Phone.choose(3);
        Phone.choose(0);
        Phone.waitFor("the main menu", () -> Phone.current() instanceof SplashCanvas);
        assertEquals(21, ((SplashCanvas) Phone.current()).splashId);
    }
}
