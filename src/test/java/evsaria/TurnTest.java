/*
 * Plays round one of level 1 through the Phone harness: one unit rests with Wait, another ends the
 * turn, and the test checks HP, the done flags and the switch to the enemy's turn. It then waits
 * for round 2 and checks that both sides' done flags were cleared.
 */
package evsaria;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TurnTest
{
    @Test
    public void waitRestsEndTurnRestsTheRestAndTheEnemyTakesItsTurn() throws Exception
    {
        Phone.start();
        Phone.play(1);
        Phone.toTurn();
        Troop first = Battle.playerUnits[0];
        Troop other = Battle.playerUnits[1];

        // Wait heals a fifth of max HP
        Phone.locked(() -> {
            // Both units start at 50 HP, so each heal is checked against 50 plus a fifth of max HP
            // in integer division; a max of 120 gives 74.
            first.hp = 50;
            other.hp = 50;
        });
        Phone.confirmOn(first);
        Phone.choose(5);
        Phone.waitFor("the rest", () -> Game.state == 0);
        assertTrue(first.done);
        assertEquals(50 + first.maxHp / 5, first.hp);

        // End turn rests every unit not done, then the enemies play and the next round begins
        Phone.confirmOn(other);
        Phone.choose(4);
        Phone.waitFor("the enemy's turn", () -> !Game.playerTurn && Game.state != 12);
        assertEquals(50 + other.maxHp / 5, other.hp);
        for (int i = 0; i < Battle.playerCount; i++)
        {
            assertTrue(Battle.playerUnits[i].done);
        }

        Phone.waitFor("round 2", () -> Game.turnCount == 2 && Game.state == 0);
        for (int i = 0; i < Battle.enemyCount; i++)
        {
            assertFalse(Battle.enemies[i].done);
        }
        assertFalse(first.done);
    }
}
