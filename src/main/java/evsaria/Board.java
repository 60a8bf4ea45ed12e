package evsaria;

import javax.microedition.lcdui.Graphics;

// This class finds where the selected unit can move and walks it there
public class Board
{
    // The cost for the selected unit to reach each cell, by row then column
    static int[][] cost = null;

    // The cells of the move under way, each as row * columns + column, and the next step
    static int[] path = null;
    static int pathIndex = 0;

    // The cost of a cell that can't be reached
    static final int UNREACHED = 9999;

    // The four directions to a neighbouring cell
    static final int[] STEP_COL = {1, 0, -1, 0};
    static final int[] STEP_ROW = {0, 1, 0, -1};


    // Forget any range and move
    static final void init()
    {
        cost = null;
        path = null;
        pathIndex = 0;
    }


    // The number of steps between two cells, not counting the terrain
    static final int distance(int col, int row, int otherCol, int otherRow)
    {
        return Math.abs(col - otherCol) + Math.abs(row - otherRow);
    }


    // Find the cost to reach each cell within the selected unit's speed, or over the whole map;
    // other units block the way
    static final void showRange(boolean wholeMap)
    {
        Scene scene = GameState.scene;
        Troop unit = Battle.selected;
        cost = new int[scene.rows][scene.columns];

        for (int r = 0; r < scene.rows; r++)
        {
            for (int c = 0; c < scene.columns; c++)
            {
                cost[r][c] = UNREACHED;
            }
        }

        cost[unit.row][unit.col] = 0;
        boolean changed = true;

        while (changed)
        {
            changed = false;

            for (int r = 0; r < scene.rows; r++)
            {
                for (int c = 0; c < scene.columns; c++)
                {
                    for (int d = 0; d < 4 && cost[r][c] < UNREACHED; d++)
                    {
                        int col = c + STEP_COL[d];
                        int row = r + STEP_ROW[d];

                        if (col < 0 || row < 0 || col >= scene.columns || row >= scene.rows
                            || Battle.troops[row][col] != null)
                        {
                            continue;
                        }

                        int step = Scene.MOVE_COST[scene.terrain[row][col]];
                        int total = cost[r][c] + step;

                        if (step < 99 && total < cost[row][col] && (wholeMap || total <= unit.speed))
                        {
                            cost[row][col] = total;
                            changed = true;
                        }
                    }
                }
            }
        }
    }


    // Whether the selected unit can stand on a cell at the end of its move
    static final boolean canStand(int col, int row)
    {
        return cost[row][col] <= Battle.selected.speed
            && (Battle.troops[row][col] == null || Battle.troops[row][col] == Battle.selected);
    }


    // Mark the cells in range
    static final void draw(Graphics g)
    {
        for (int r = 0; r < cost.length; r++)
        {
            for (int c = 0; c < cost[r].length; c++)
            {
                if (canStand(c, r))
                {
                    Options.drawIcon(g, 0, c, r);
                }
            }
        }
    }


    // The cell the selected unit can stand on that is closest to another cell, as
    // row * columns + column
    static final int closest(int col, int row)
    {
        int best = -1;
        int bestDistance = UNREACHED;
        int bestCost = UNREACHED;

        for (int r = 0; r < cost.length; r++)
        {
            for (int c = 0; c < cost[r].length; c++)
            {
                int d = distance(c, r, col, row);

                if (canStand(c, r) && (d < bestDistance || (d == bestDistance && cost[r][c] < bestCost)))
                {
                    best = r * cost[0].length + c;
                    bestDistance = d;
                    bestCost = cost[r][c];
                }
            }
        }

        return best;
    }


    // The fewest steps from a cell the selected unit can stand on to another cell
    static final int reachDistance(int col, int row)
    {
        int cell = closest(col, row);
        return distance(cell % cost[0].length, cell / cost[0].length, col, row);
    }


    // The cells from the selected unit to a reached cell, the unit's own cell left out
    static final int[] trace(int col, int row)
    {
        int columns = cost[0].length;
        int length = 0;
        int[] cells = new int[columns * cost.length];

        while (cost[row][col] > 0)
        {
            cells[length++] = row * columns + col;
            int step = Scene.MOVE_COST[GameState.scene.terrain[row][col]];

            for (int d = 0; d < 4; d++)
            {
                int c = col + STEP_COL[d];
                int r = row + STEP_ROW[d];

                if (c >= 0 && r >= 0 && c < columns && r < cost.length && cost[r][c] == cost[row][col] - step)
                {
                    col = c;
                    row = r;
                    break;
                }
            }
        }

        int[] result = new int[length];

        for (int i = 0; i < length; i++)
        {
            result[i] = cells[length - 1 - i];
        }

        return result;
    }


    // Start a move to a free cell in range, and take the unit's place on the board
    static final boolean tryMove(int col, int row)
    {
        Troop unit = Battle.selected;

        if (!canStand(col, row) || Battle.troops[row][col] != null)
        {
            return false;
        }

        path = trace(col, row);
        pathIndex = 0;
        Battle.troops[unit.row][unit.col] = null;
        Battle.troops[row][col] = unit;
        return true;
    }


    // Walk the unit a cell at a time along its path; true once it has arrived
    static final boolean moveFinished()
    {
        Troop unit = Battle.selected;
        int columns = GameState.scene.columns;

        // The cells around a sliding unit are repainted so that it leaves no trail
        GameState.scene.invalidate(unit.col - 1, unit.row - 1, unit.col + 2, unit.row + 2);

        if (unit.moving)
        {
            return false;
        }

        if (path != null && pathIndex < path.length)
        {
            unit.moveTo(path[pathIndex] % columns, path[pathIndex] / columns);
            pathIndex++;
            return false;
        }

        return true;
    }
}
