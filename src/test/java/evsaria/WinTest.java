/*
 * Wins level 1 through the Phone harness and checks the save record, the next level's splash, and
 * that officer levels and experience carry into level 2 along with its experience grant. It then
 * starts a new game from the menu and checks that the officers begin again at their default level
 * with zero experience.
 */
package evsaria;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WinTest
{
    @Test
    public void winningSavesAndOfficersKeepTheirProgressInTheNextLevel() throws Exception
    {
        Phone.start();
        Phone.play(1);
        Phone.toTurn();
        Troop hero = Battle.playerUnits[2];
        Phone.locked(() -> {
            // Level 5 and 50 experience are set before the win so that level 2 can show they were
            // kept.
            hero.configure(hero.kind, 5);
            Battle.playerUnits[0].exp = 50;
        });

        Phone.win();
        Phone.key(-6);
        Phone.waitFor("the next level's splash", () -> Phone.current() instanceof SplashCanvas);
        RecordStore store = RecordStore.openRecordStore("EvsariaSaveGame", false);
        // The first record holds {1, 0} after a first run and becomes {2, 0} once level 1 is won.
        assertArrayEquals(new byte[] {2, 0}, store.getRecord(1));
        store.closeRecordStore();
        assertEquals(2, ((SplashCanvas) Phone.current()).splashId);

        // Level 2: each player unit gains 80 experience at the easy difficulty, with its banners
        Phone.toGoal();
        assertEquals(2, Game.level);
        assertEquals(5, Battle.playerUnits[2].level);
        Phone.key(-6);
        assertEquals(41, Game.state);
        assertTrue(Battle.leveledUp.unitType == 0);
        Phone.fireUntil("the player's turn", () -> Game.state == 0);
        assertEquals(3, Battle.playerUnits[0].level);
        // 50, then 10 for the defeat, then 80
        assertEquals(40, Battle.playerUnits[0].exp);
        assertEquals(80, Battle.playerUnits[1].exp);

        // A new game starts the officers afresh
        Phone.key(42);
        Phone.choose(3);
        Phone.choose(0);
        Phone.toMenu();
        Phone.action(Canvas.FIRE);
        Phone.action(Canvas.FIRE);
        Phone.toGoal();
        assertEquals(2, Battle.playerUnits[2].level);
        assertEquals(0, Battle.playerUnits[0].exp);
    }
}
