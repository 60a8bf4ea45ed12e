/*
 * Starts level 1 once for the whole class, then calls the game's rule methods directly while
 * Phone.locked holds the loop, so no tick changes units between a setup and its check. Tests that
 * place units first reload level 1 and the board through reset. The menu and camera tests build
 * their own objects instead.
 */
package evsaria;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// The rules under the jobs, each checked on level 1's units between two ticks of the game's loop
public class RulesTest
{
    /**
     * Runs once, so every test shares one emulator and one started level.
     */
    @BeforeClass
    public static void startLevelOne() throws Exception
    {
        Phone.start();
        Phone.play(1);
        Phone.toTurn();
    }

    // Put level 1's units back and select one, with the loop held
    private static Troop reset(int playerUnit)
    {
        // Every caller runs this inside Phone.locked, because it rebuilds the units the loop
        // reads.
        Battle.load(1);
        Board.init();
        Battle.select(Battle.playerUnits[playerUnit]);
        return Battle.selected;
    }

    private static void put(Troop troop, int col, int row)
    {
        // Same as Phone.put, but without taking the lock, since callers already hold it; the old
        // cell is cleared before placeAt changes the col and row that name it.
        Battle.troops[troop.row][troop.col] = null;
        troop.placeAt(col, row);
        Battle.troops[row][col] = troop;
    }

    @Test
    public void movesPayForTheTerrainAndOtherUnitsBlock()
    {
        Phone.locked(() -> {
            // Evan at (0, 11): the road costs 1, plain 2; Tu at (1, 10) and Mai at (0, 9) block
            reset(0);
            // Board.cost is indexed by row then column, so cost[10][0] is column 0, row 10, the
            // road just above the unit.
            Board.showRange(false);
            assertEquals(1, Board.cost[10][0]);
            assertEquals(2, Board.cost[11][1]);
            // The cell holding Tu and the cell beyond Mai both stay UNREACHED, and tryMove refuses
            // both.
            assertEquals(Board.UNREACHED, Board.cost[10][1]);
            assertEquals(Board.UNREACHED, Board.cost[8][0]);
            assertFalse(Board.tryMove(1, 10));
            assertFalse(Board.tryMove(0, 8));

            // Khang at (3, 10): a forest costs 3, water can't be crossed, and Phong blocks the bridge
            Troop unit = reset(4);
            Board.showRange(false);
            // Row 8's cost equals row 9's plus 3, so the cheapest way into the forest at (3, 8)
            // comes from the cell just below it.
            assertEquals(Board.cost[9][3] + 3, Board.cost[8][3]);
            assertEquals(Board.UNREACHED, Board.cost[9][6]);
            assertEquals(Board.UNREACHED, Board.cost[10][6]);

            // The path is contiguous and ends on the cell, which the unit takes at once
            assertTrue(Board.tryMove(4, 8));
            assertTrue(Battle.troops[8][4] == unit);
            assertNull(Battle.troops[10][3]);
            int col = 3;
            int row = 10;
            // Each path entry packs a cell as row * 12 + column for this 12-column map: 8 * 12 + 4
            // = 100 is column 4, row 8. Every step must be one cell from the previous one,
            // starting from (3, 10).
            for (int i = 0; i < Board.path.length; i++)
            {
                int next = Board.path[i];
                assertEquals(1, Board.distance(col, row, next % 12, next / 12));
                col = next % 12;
                row = next / 12;
            }
            assertEquals(8 * 12 + 4, Board.path[Board.path.length - 1]);
            assertEquals(3, unit.col);
        });
    }

    @Test
    public void targetsAreFoesInRangeOrAlliesWithTheUnitItself()
    {
        Phone.locked(() -> {
            Troop unit = reset(0);
            Troop foe = Battle.enemies[0];
            put(foe, 1, 9);
            // With the foe at (1, 9) and the unit at (0, 11), the two are 1 + 2 = 3 apart, so a
            // kind-1 search misses the foe at range 2 and finds it at range 3.
            Battle.findTargets((byte) 1, 2, false);
            assertEquals(0, Battle.targetCount);
            Battle.findTargets((byte) 1, 3, false);
            assertEquals(1, Battle.targetCount);
            assertTrue(Battle.isTarget(foe));

            // Kind 0 picks the unit's own side, including the unit itself, and not the foe.
            Battle.findTargets((byte) 0, 2, false);
            assertTrue(Battle.isTarget(unit));
            assertTrue(Battle.isTarget(Battle.playerUnits[3]));
            assertFalse(Battle.isTarget(foe));

            // From the enemy's side, the player's units are the foes
            Battle.select(foe);
            Battle.findTargets((byte) 1, 3, false);
            assertTrue(Battle.isTarget(unit));
            assertFalse(Battle.isTarget(foe));
        });
    }

    @Test
    public void aNewRoundRunsDownEachStatus()
    {
        Phone.locked(() -> {
            reset(0);
            Troop confused = Battle.playerUnits[1];
            Troop poisoned = Battle.enemies[0];
            Troop dying = Battle.enemies[1];
            // The statuses are set by calling confuse and poisonAttack straight on the selected
            // unit; dying is given by hand the action code 4 that poison leaves, with three rounds
            // to run and 3 HP.
            Battle.selected.confuse(confused);
            Battle.selected.poisonAttack(poisoned);
            dying.action = 4;
            dying.actionTimer = 3;
            dying.hp = 3;
            poisoned.hp = 100;

            // One startTurn marks the confused unit done and takes a tenth of maxHp from the
            // poisoned one (a maxHp of 50 would take 100 HP down to 95). It also leaves dying at 1
            // HP rather than defeating it.
            Battle.startTurn();
            assertTrue(confused.done);
            assertFalse(Battle.playerUnits[0].done);
            assertEquals(100 - poisoned.maxHp / 10, poisoned.hp);
            assertEquals(1, dying.hp);
            assertEquals(4, poisoned.action);

            // The confusion ends after two rounds, the poison after three
            Battle.startTurn();
            assertFalse(confused.done);
            assertEquals(0, confused.action);
            Battle.startTurn();
            assertEquals(0, poisoned.action);
        });
    }

    @Test
    public void aDefeatedUnitLeavesTheBoardAndItsSide()
    {
        Phone.locked(() -> {
            reset(0);
            Troop last = Battle.enemies[2];
            Troop foe = Battle.enemies[0];
            // onUnitDefeated clears the cell and moves the side's last unit into the gap, so
            // enemies[0] now holds what was enemies[2].
            Battle.onUnitDefeated(foe);
            assertEquals(2, Battle.enemyCount);
            assertNull(Battle.troops[foe.row][foe.col]);
            assertTrue(Battle.enemies[0] == last);
            // With two enemies left, enemyTurnOver becomes true here only after both are marked
            // done.
            assertTrue(Battle.enemyTurnOver() == false);
            last.done = true;
            Battle.enemies[1].done = true;
            assertTrue(Battle.enemyTurnOver());
        });
    }

    @Test
    public void theEnemyAttacksInReachMovesCloserOrRests()
    {
        // run decides the selected enemy's next step; in these cases nextState 5 means attacking
        // in place, 2 means moving first, and 6 means resting.
        PendingAction decision = new PendingAction();
        Phone.locked(() -> {
            reset(0);
            Troop foe = Battle.enemies[0];

            // Next to the weakest player unit: it attacks where it stands
            Troop weakest = Battle.playerUnits[6];
            // Setting its HP to 1 makes this unit the weakest; the foe then stands directly below
            // it at (1, 8).
            put(weakest, 1, 7);
            weakest.hp = 1;
            Battle.select(foe);
            put(foe, 1, 8);
            decision.run();
            assertEquals(5, decision.nextState);
            assertTrue(Battle.target == weakest);
            // A null path means the foe attacks without moving.
            assertNull(Board.path);

            // Two cells away: it moves next to the target first
            put(foe, 3, 7);
            decision.run();
            assertEquals(2, decision.nextState);
            assertTrue(Battle.target == weakest);
            int end = Board.path[Board.path.length - 1];
            assertEquals(1, Board.distance(end % 12, end / 12, Battle.target.col, Battle.target.row));

            // Far away: it moves toward the player's units with no target
            Battle.troops[end / 12][end % 12] = null;
            put(foe, 11, 0);
            decision.run();
            assertEquals(2, decision.nextState);
            assertNull(Battle.target);
            end = Board.path[Board.path.length - 1];
            // The path must end nearer (1, 7), where the target stands, than the start at (11, 0).
            assertTrue(Board.distance(end % 12, end / 12, 1, 7) < Board.distance(11, 0, 1, 7));

            // Boxed in a corner by its own side: it rests
            Battle.troops[end / 12][end % 12] = null;
            put(foe, 11, 0);
            // With its own side on (10, 0) and (11, 1), the foe in the corner has no free
            // neighbour, so run picks rest and leaves busy false.
            put(Battle.enemies[1], 10, 0);
            put(Battle.enemies[2], 11, 1);
            decision.run();
            assertEquals(6, decision.nextState);
            assertFalse(decision.busy);
        });
    }

    @Test
    public void menusSkipDisabledItems()
    {
        // With items 0 and 2 disabled, reset lands on 1, and next and previous skip the disabled
        // items and wrap round: 1 to 3, 3 to 1, and back to 3.
        Menu menu = new Menu(4);
        menu.enabled[0] = false;
        menu.enabled[2] = false;
        menu.reset();
        assertEquals(1, menu.selected);
        menu.next();
        assertEquals(3, menu.selected);
        menu.next();
        assertEquals(1, menu.selected);
        menu.previous();
        assertEquals(3, menu.selected);
    }

    @Test
    public void theCameraStaysInsideTheMap()
    {
        Phone.locked(() -> {
            // Each update moves the camera at most TileMap.STEP pixels, 8 per axis, so 100 calls
            // are enough for it to settle on its target.
            TileMap camera = new TileMap();
            Entity focus = new Entity();
            camera.focus = focus;
            focus.placeAt(11, 11);
            for (int i = 0; i < 100; i++)
            {
                camera.update();
            }
            assertFalse(camera.scrolling);
            // The map is 12 cells of 32 pixels, 384 pixels across, so the view clamps at 384 minus
            // the screen size, and right stops at the 12 columns.
            assertEquals(12 * 32 - Screen.width, camera.x);
            assertEquals(12 * 32 - Screen.height, camera.y);
            assertEquals(12, camera.right);

            focus.placeAt(0, 0);
            for (int i = 0; i < 100; i++)
            {
                camera.update();
            }
            assertEquals(0, camera.x);
            // At x and y 0, top is 0 / 32 = 0.
            assertEquals(0, camera.top);

            // Moves outside the map are ignored
            focus.moveTo(-1, 0);
            focus.moveTo(0, 12);
            assertEquals(0, focus.col);
            assertEquals(0, focus.row);
        });
    }
}
