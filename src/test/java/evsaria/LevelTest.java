package evsaria;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LevelTest
{
    @Test
    public void aLevelLoadsAndTheCursorBrowsesTheMap() throws Exception
    {
        Phone.start();
        Phone.play(1);
        assertEquals(8, Battle.playerCount);
        assertEquals(3, Battle.enemyCount);
        assertEquals(12, GameState.scene.columns);

        // The goal banner, then the turn banner slides by itself, then the cursor is on a unit
        Phone.key(-6);
        assertEquals(12, Game.state);
        Phone.waitFor("the turn banner", () -> ((Game) Phone.current()).scrollX > 0);
        Phone.waitFor("the player's turn", () -> Game.state == 0);
        assertEquals(1, Game.turnCount);
        Troop first = Battle.playerUnits[0];
        assertTrue(Game.cursor.unit == first);

        // The cursor never leaves the map; the camera follows it
        Phone.action(Canvas.LEFT);
        Phone.action(Canvas.DOWN);
        assertEquals(first.col, Game.cursor.col);
        assertEquals(first.row, Game.cursor.row);
        int cameraY = GameState.map.y;
        for (int i = 0; i < 9; i++)
        {
            Phone.action(Canvas.UP);
        }
        assertEquals(first.row - 9, Game.cursor.row);
        Phone.waitFor("the camera", () -> !GameState.map.scrolling);
        assertTrue(GameState.map.y < cameraY);
        assertTrue(GameState.map.y <= (Game.cursor.row - 1) * GameState.scene.tileSize);
        assertNull(Game.cursor.unit);

        // Key 7 shows a unit's details, any key closes them
        Phone.key(-7);
        Phone.waitFor("the cursor", () -> Game.state == 0);
        Troop unit = Battle.selected;
        Phone.key(55);
        assertEquals(30, Game.state);
        Phone.key(49);
        assertEquals(0, Game.state);

        // The back key jumps to the next unit that has not acted
        Battle.playerUnits[2].done = true;
        assertTrue(unit == Battle.playerUnits[1]);
        Phone.key(-7);
        Phone.waitFor("the cursor", () -> Game.state == 0);
        assertTrue(Battle.selected == Battle.playerUnits[3]);
        assertEquals(Battle.selected.col, Game.cursor.col);
    }
}
