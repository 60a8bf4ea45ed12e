/*
 * Sets level 4's round count to 20 between ticks, ends the turn, and checks that the level is won
 * as round 21 starts.
 */
package evsaria;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HoldTest
{
    @Test
    public void levelFourIsWonByHoldingOutPastTwentyTurns() throws Exception
    {
        Phone.start();
        Phone.play(4);
        Phone.toTurn();
        Phone.locked(() -> Game.turnCount = 20);
        Phone.confirmOn(Battle.playerUnits[0]);
        Phone.choose(4);
        Phone.waitFor("the win", () -> Game.state == 14);
        assertEquals(21, Game.turnCount);
    }
}
