/*
 * Cuts level 1's player side down to one unit at 1 HP with a foe beside it and ends the turn. It
 * then checks the loss state 13, the empty side, and the return to the menu splash with id 21.
 */
package evsaria;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LoseTest
{
    @Test
    public void losingEveryUnitReturnsToTheMenuOnAKey() throws Exception
    {
        Phone.start();
        Phone.play(1);
        Phone.toTurn();
        // Index 1 is removed each time because a defeat fills the gap with the side's last unit,
        // which leaves playerUnits[0] as the survivor.
        Phone.locked(() -> {
            while (Battle.playerCount > 1)
            {
                Battle.onUnitDefeated(Battle.playerUnits[1]);
            }
        });
        Troop last = Battle.playerUnits[0];
        Phone.put(Battle.enemies[0], last.col, last.row - 1);
        last.hp = 1;

        // The last unit waits, healing 20 of its HP, and the foe next to it finishes it
        Phone.locked(() -> last.maxHp = 5);
        Phone.confirmOn(last);
        Phone.choose(4);
        Phone.waitFor("the loss", () -> Game.state == 13);
        assertEquals(0, Battle.playerCount);
        Phone.key(-6);
        Phone.waitFor("the menu", () -> Phone.current() instanceof SplashCanvas);
        assertEquals(21, ((SplashCanvas) Phone.current()).splashId);
    }
}
