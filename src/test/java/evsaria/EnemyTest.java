/*
 * Ends the player's first round on level 1 after moving one enemy near a weakened unit. It then
 * checks that, once round 2 begins, that enemy stands next to a player unit, the weakened unit
 * lost HP and a second enemy got closer.
 */
package evsaria;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EnemyTest
{
    // The fewest steps from a unit to the player's units
    private static int nearest(Troop unit)
    {
        // If the player's side were empty, 99 would come back unchanged.
        int best = 99;
        for (int i = 0; i < Battle.playerCount; i++)
        {
            best = Math.min(best, Board.distance(unit.col, unit.row, Battle.playerUnits[i].col, Battle.playerUnits[i].row));
        }
        return best;
    }

    @Test
    public void eachEnemyAttacksInReachOrMovesCloser() throws Exception
    {
        Phone.start();
        Phone.play(1);
        Phone.toTurn();
        Troop victim = Battle.playerUnits[3];
        Troop attacker = Battle.enemies[0];
        Troop walker = Battle.enemies[1];
        // The attacker starts a few cells off the victim, so it ends up one step from some player
        // unit only if its turn brings it there.
        Phone.put(attacker, victim.col + 1, victim.row - 2);
        victim.hp = 40;
        int far = nearest(walker);

        // Item 4 of the first unit's menu ends the turn, and the loop then plays the enemy side
        // until round 2 returns to state 0.
        Phone.confirmOn(Battle.playerUnits[0]);
        Phone.choose(4);
        Phone.waitFor("round 2", () -> Game.turnCount == 2 && Game.state == 0);

        // End turn rested it to 60 first
        assertTrue(victim.hp < 60);
        assertEquals(1, nearest(attacker));
        assertTrue(nearest(walker) < far);
    }
}
