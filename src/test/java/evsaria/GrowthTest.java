/*
 * Pushes a unit's experience past 99 with an attack and checks the level-up that follows. The hero
 * gains a level and max HP. The soldier also gets a promotion prompt (state 42), whose unit menu
 * changes its kind, level and attack range.
 */
package evsaria;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GrowthTest
{
    // Attack a foe put next to a unit whose experience is about to pass 99
    private static void attackWithExp(Troop unit)
    {
        // The foe sits one row above the unit so item 1, attack, can reach it, and 98 experience
        // means any hit takes it past 99.
        Phone.put(Battle.enemies[0], unit.col, unit.row - 1);
        unit.exp = 98;
        Phone.confirmOn(unit);
        Phone.choose(1);
        Phone.action(Canvas.FIRE);
        Phone.waitFor("the level-up banner", () -> Game.state == 41);
        assertTrue(Battle.leveledUp == unit);
    }

    @Test
    public void aUnitLevelsUpAndASoldierIsPromoted() throws Exception
    {
        Phone.start();
        Game game = Phone.play(1);
        Phone.toTurn();

        Troop hero = Battle.playerUnits[2];
        int maxHp = hero.maxHp;
        attackWithExp(hero);
        // Dismissing the banner lets the loop go on to the player's turn, by which time the hero's
        // level is 3 and its experience is back at 0.
        Phone.key(-6);
        Phone.waitFor("the player's turn", () -> Game.state == 0);
        assertEquals(3, hero.level);
        assertEquals(0, hero.exp);
        assertTrue(hero.maxHp > maxHp);

        Troop soldier = Battle.playerUnits[3];
        attackWithExp(soldier);
        assertTrue(Battle.promotable == soldier);
        // For the soldier, the level-up banner leads to state 42, and dismissing that opens the
        // unit menu, where item 2 takes the promotion.
        Phone.key(-6);
        assertEquals(42, Game.state);
        Phone.key(-6);
        assertTrue(game.currentMenu == game.unitMenu);
        Phone.choose(2);
        Phone.waitFor("the player's turn", () -> Game.state == 0);
        assertEquals(2, soldier.kind);
        assertEquals(2, soldier.level);
        assertEquals(2, soldier.attackRange);
    }
}
