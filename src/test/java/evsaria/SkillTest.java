package evsaria;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SkillTest
{
    // Confirm on a unit, open its skills and choose one
    private static void skill(Troop unit, int item)
    {
        Phone.locked(() -> unit.done = false);
        Phone.confirmOn(unit);
        Phone.choose(2);
        Phone.choose(item);
    }

    // Aim at a unit and wait until the action is over
    private static void aim(Troop target)
    {
        Phone.locked(() -> Game.cursor.placeAt(target.col, target.row));
        Phone.waitFor("the cursor", () -> Game.cursor.unit == target);
        Phone.action(Canvas.FIRE);
        Phone.waitFor("the end of the action", () -> Game.state == 0);
    }

    @Test
    public void eachKindUsesItsSkill() throws Exception
    {
        Phone.start();
        Game game = Phone.play(1);
        Phone.toTurn();
        Troop infantry = Battle.playerUnits[4];
        Troop cavalry = Battle.playerUnits[5];
        Troop archer = Battle.playerUnits[6];
        Troop strategist = Battle.playerUnits[7];
        Troop foe = Battle.enemies[0];

        // Infantry defends
        int defense = infantry.defense;
        skill(infantry, 0);
        Phone.waitFor("the defence", () -> Game.state == 0);
        assertEquals(3, infantry.action);
        assertEquals(defense * 13 / 10, infantry.defense);

        // Defending again never wraps the defense past the most a byte holds
        infantry.defense = 100;
        skill(infantry, 0);
        Phone.waitFor("the second defence", () -> Game.state == 0);
        assertEquals(127, infantry.defense);

        // Cavalry charges
        int attack = cavalry.attack;
        skill(cavalry, 0);
        Phone.waitFor("the charge", () -> Game.state == 0);
        assertEquals(2, cavalry.action);
        assertTrue(cavalry.attack > attack);

        // Charging again never wraps the attack either
        cavalry.attack = 110;
        skill(cavalry, 0);
        Phone.waitFor("the second charge", () -> Game.state == 0);
        assertEquals(127, cavalry.attack);

        // An archer poisons a foe two cells away
        Phone.put(foe, archer.col, archer.row - 2);
        skill(archer, 0);
        aim(foe);
        assertEquals(4, foe.action);
        assertTrue(foe.hp < foe.maxHp);

        // A strategist of level 3 can heal only
        Troop apprentice = Battle.playerUnits[1];
        Phone.put(foe, apprentice.col + 1, apprentice.row - 1);
        Phone.confirmOn(apprentice);
        Phone.choose(2);
        assertTrue(game.tacticMenu.enabled[0]);
        assertFalse(game.tacticMenu.enabled[1]);
        assertFalse(game.tacticMenu.enabled[2]);
        Phone.key(-7);
        Phone.key(-7);

        // A strategist of level 10 heals an ally, burns a foe and confuses it
        apprentice.hp = 10;
        skill(strategist, 0);
        aim(apprentice);
        assertEquals(10 + apprentice.maxHp * (Math.min(strategist.level - 2, 10) * 4 + 20) / 100, apprentice.hp);

        Phone.put(foe, strategist.col, strategist.row - 2);
        int hp = foe.hp;
        skill(strategist, 1);
        aim(foe);
        assertEquals(hp - strategist.power, foe.hp);

        skill(strategist, 2);
        aim(foe);
        assertEquals(1, foe.action);
    }
}
