package evsaria;

import javax.microedition.lcdui.Graphics;

// This class holds the units of the level and the rules of whose turn it is
public class Battle
{
    // What a kind of unit is: its name, its bonuses and kind; officers also keep their progress
    static class UnitType
    {
        String name;
        byte attackBonus;
        byte defenseBonus;
        byte powerBonus;
        byte kind;
        byte level = -1;
        byte exp = 0;

        UnitType(String name, int attackBonus, int defenseBonus, int powerBonus, int kind)
        {
            this.name = name;
            this.attackBonus = (byte) attackBonus;
            this.defenseBonus = (byte) defenseBonus;
            this.powerBonus = (byte) powerBonus;
            this.kind = (byte) kind;
        }
    }

    // Unit types 0 to 9 are the player's officers; the kinds are 0 infantry, 1 cavalry, 2 archer,
    // 3 strategist and 4 soldier
    static UnitType[] unitTypes = null;
    static UnitType[] officers = null;

    // The two-frame idle loop that every sprite adds to its frame
    static Animation animation = null;

    // The units by row then column, and each side's units
    static Troop[][] troops = null;
    static Troop[] playerUnits = null;
    static int playerCount = 0;
    static Troop[] enemies = null;
    static int enemyCount = 0;

    // The acting unit, its target, and the units it can reach
    static Troop selected = null;
    static Troop target = null;
    static Troop[] targets = null;
    static int targetCount = 0;

    // A unit that has levelled up, one that can be promoted, and one just defeated
    static Troop leveledUp = null;
    static Troop promotable = null;
    static Troop defeated = null;

    // False after a new game, so that the next level starts every officer afresh
    static boolean loadedFromSave = false;


    // Set up the unit types, the officers and the idle animation
    static final void init()
    {
        unitTypes = new UnitType[] {
            new UnitType("Evan", 10, 10, 5, 1),
            new UnitType("Lâm", 5, 5, 10, 3),
            new UnitType("Hùng", 15, 5, 0, 0),
            new UnitType("Tú", 0, 0, 0, 4),
            new UnitType("Bình", 0, 0, 0, 4),
            new UnitType("Khang", 5, 15, 0, 0),
            new UnitType("Phong", 10, 0, 0, 1),
            new UnitType("Mai", 5, 0, 5, 2),
            new UnitType("Ngọc", 0, 5, 15, 3),
            new UnitType("Sơn", 10, 10, 0, 0),
            new UnitType("Lính", 0, 0, 0, 4),
            new UnitType("Bộ binh", 0, 10, 0, 0),
            new UnitType("Kỵ binh", 10, 0, 0, 1),
            new UnitType("Cung thủ", 0, 0, 0, 2),
            new UnitType("Pháp sư", 0, 0, 10, 3),
            new UnitType("Tướng giặc", 20, 20, 5, 0)
        };

        officers = new UnitType[10];
        animation = new Animation(4, (byte) 0);
        animation.addFrame(0);
        animation.addFrame(1);
        animation.start();
    }


    // Place the units of a level; each line after the map is: type, level, column, row, accuracy
    static final void load(int level)
    {
        String[] lines = Scene.readLines(level);
        Scene scene = GameState.scene;

        // A new game starts every officer afresh
        if (!loadedFromSave)
        {
            for (int i = 0; i < 10; i++)
            {
                officers[i] = new UnitType(unitTypes[i].name, 0, 0, 0, unitTypes[i].kind);
            }

            loadedFromSave = true;
        }

        troops = new Troop[scene.rows][scene.columns];
        playerUnits = new Troop[lines.length];
        enemies = new Troop[lines.length];
        playerCount = 0;
        enemyCount = 0;
        targets = new Troop[lines.length];
        targetCount = 0;
        selected = null;
        target = null;
        leveledUp = null;
        promotable = null;
        defeated = null;

        for (int i = scene.rows + 1; i < lines.length; i++)
        {
            int[] values = new int[5];
            String line = lines[i];

            if (line.length() == 0)
            {
                continue;
            }

            for (int v = 0; v < 5 && line.length() > 0; v++)
            {
                int space = line.indexOf(' ');
                if (space < 0)
                {
                    space = line.length();
                }

                values[v] = Integer.parseInt(line.substring(0, space));
                line = line.substring(space).trim();
            }

            Troop troop = new Troop((byte) values[0], values[1], values[2], values[3], values[4]);
            troops[values[3]][values[2]] = troop;

            if (troop.isPlayer)
            {
                playerUnits[playerCount++] = troop;
            }
            else
            {
                enemies[enemyCount++] = troop;
            }
        }
    }


    // Keep the officers' progress for the next level
    static final void release()
    {
        for (int i = 0; i < playerCount; i++)
        {
            Troop troop = playerUnits[i];

            if (troop.unitType < 10)
            {
                officers[troop.unitType].level = troop.level;
                officers[troop.unitType].exp = troop.exp;
                officers[troop.unitType].kind = troop.kind;
            }
        }

        troops = null;
    }


    // Move the units and the idle animation on
    static final void update()
    {
        animation.nextFrame();

        for (int i = 0; i < playerCount; i++)
        {
            playerUnits[i].update();
        }

        for (int i = 0; i < enemyCount; i++)
        {
            enemies[i].update();
        }
    }


    // Draw every unit
    static final void draw(Graphics g)
    {
        for (int i = 0; i < playerCount; i++)
        {
            playerUnits[i].drawSprite(g);
        }

        for (int i = 0; i < enemyCount; i++)
        {
            enemies[i].drawSprite(g);
        }
    }


    // Mark the cells of the targets
    static final void drawTargets(Graphics g)
    {
        for (int i = 0; i < targetCount; i++)
        {
            Options.drawIcon(g, 1, targets[i].col, targets[i].row);
        }
    }


    // Find the units of one side (1: the selected unit's foes, 0: its own side) within range
    // cells; with reach, the range counts from every cell the selected unit can move to
    static final void findTargets(byte side, int range, boolean reach)
    {
        targetCount = 0;
        Troop[] units = (selected.isPlayer != (side == 1)) ? playerUnits : enemies;
        int count = (units == playerUnits) ? playerCount : enemyCount;

        for (int i = 0; i < count; i++)
        {
            int distance = reach ? Board.reachDistance(units[i].col, units[i].row)
                : Board.distance(selected.col, selected.row, units[i].col, units[i].row);

            if (distance <= range && (distance > 0 || side == 0))
            {
                targets[targetCount++] = units[i];
            }
        }
    }


    // Whether a unit is one of the targets found
    static final boolean isTarget(Troop troop)
    {
        for (int i = 0; i < targetCount; i++)
        {
            if (targets[i] == troop)
            {
                return true;
            }
        }

        return false;
    }


    static final void select(Troop troop)
    {
        selected = troop;
    }


    // Select the first unit of a side after the selected one that has not acted
    private static void nextUnit(Troop[] units, int count)
    {
        int start = 0;

        for (int i = 0; i < count; i++)
        {
            if (units[i] == selected)
            {
                start = i + 1;
            }
        }

        for (int i = 0; i < count; i++)
        {
            Troop troop = units[(start + i) % count];

            if (!troop.done)
            {
                selected = troop;
                return;
            }
        }
    }


    static final void selectNextPlayerUnit()
    {
        nextUnit(playerUnits, playerCount);
    }


    static final void selectNextEnemy()
    {
        nextUnit(enemies, enemyCount);
    }


    // Whether every unit of a side has acted
    private static boolean allDone(Troop[] units, int count)
    {
        for (int i = 0; i < count; i++)
        {
            if (!units[i].done)
            {
                return false;
            }
        }

        return true;
    }


    static final boolean playerTurnOver()
    {
        return allDone(playerUnits, playerCount);
    }


    static final boolean enemyTurnOver()
    {
        return allDone(enemies, enemyCount);
    }


    // A new round: every unit may act again, and the status of each runs down
    static final void startTurn()
    {
        for (int i = 0; i < playerCount + enemyCount; i++)
        {
            Troop troop = (i < playerCount) ? playerUnits[i] : enemies[i - playerCount];
            troop.done = false;

            if (troop.actionTimer > 0 && --troop.actionTimer == 0)
            {
                troop.action = 0;
            }

            if (troop.action == 1)
            {
                troop.done = true;
            }
            else if (troop.action == 4)
            {
                troop.hp = Math.max(1, troop.hp - troop.maxHp / 10);
            }
        }
    }


    // Take a defeated unit off the board and out of its side
    static final void onUnitDefeated(Troop troop)
    {
        troops[troop.row][troop.col] = null;
        boolean player = troop.isPlayer;
        Troop[] units = player ? playerUnits : enemies;
        int count = player ? playerCount : enemyCount;

        for (int i = 0; i < count; i++)
        {
            if (units[i] == troop)
            {
                units[i] = units[count - 1];
                units[count - 1] = null;

                if (player)
                {
                    playerCount--;
                }
                else
                {
                    enemyCount--;
                }

                return;
            }
        }
    }
}
