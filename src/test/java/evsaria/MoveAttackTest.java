package evsaria;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MoveAttackTest
{
    @Test
    public void aUnitMovesInRangeThenAttacksAndDefeatsFoes() throws Exception
    {
        Phone.start();
        Game game = Phone.play(1);
        Phone.toTurn();
        Troop soldier = Battle.playerUnits[3];

        // Move: a cell out of range is refused, the back key returns to the menu
        Phone.confirmOn(soldier);
        Phone.choose(0);
        assertEquals(1, Game.state);
        for (int i = 0; i < 4; i++)
        {
            Phone.action(Canvas.UP);
        }
        Phone.action(Canvas.FIRE);
        assertEquals(1, Game.state);
        Phone.key(-7);
        assertEquals(9, Game.state);

        // A reachable free cell: the unit walks there, then the after-move menu opens
        Phone.choose(0);
        Phone.action(Canvas.UP);
        Phone.action(Canvas.FIRE);
        Phone.waitFor("the after-move menu", () -> Game.state == 9);
        assertTrue(Battle.troops[soldier.row][soldier.col] == soldier);
        assertEquals(9, soldier.row);
        assertNull(Battle.troops[10][1]);
        assertTrue(game.currentMenu == game.actionMenu);
        assertFalse(game.actionMenu.enabled[0]);
        Phone.choose(2);
        Phone.waitFor("the next unit", () -> Game.state == 0);
        assertTrue(soldier.done);

        // A unit that has acted can't be chosen again
        Phone.confirmOn(soldier);
        assertEquals(0, Game.state);

        // Attack: the foe's HP goes down
        Troop infantry = Battle.playerUnits[4];
        Troop foe = Battle.enemies[0];
        Phone.put(foe, infantry.col, infantry.row - 1);
        Phone.confirmOn(infantry);
        assertTrue(game.mainMenu.enabled[1]);
        Phone.choose(1);
        assertEquals(4, Game.state);
        Phone.action(Canvas.FIRE);
        Phone.waitFor("the attack", () -> Game.state == 0);
        assertTrue(foe.hp < foe.maxHp);
        assertTrue(infantry.done);

        // A foe brought to 0 leaves the map and its side's count
        Troop hero = Battle.playerUnits[2];
        Troop weak = Battle.enemies[1];
        Phone.put(weak, hero.col, hero.row - 1);
        weak.hp = 1;
        Phone.confirmOn(hero);
        Phone.choose(1);
        Phone.action(Canvas.FIRE);
        Phone.waitFor("the defeat", () -> Game.state == 0);
        assertEquals(2, Battle.enemyCount);
        assertNull(Battle.troops[hero.row - 1][hero.col]);
        assertNull(Battle.defeated);
    }
}
