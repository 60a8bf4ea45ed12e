package evsaria;

// This class decides what the selected enemy does, off the loop thread
public class PendingAction implements Runnable
{
    // Set while deciding; then nextState is the game state that carries the decision out
    boolean busy = false;
    byte nextState = 6;


    // Start deciding
    final void start()
    {
        busy = true;
        new Thread(this).start();
    }


    // Attack a player unit in reach, moving next to it first when needed; else move toward the
    // nearest player unit; else rest
    public void run()
    {
        Troop unit = Battle.selected;
        Battle.target = null;
        nextState = 6;

        Board.showRange(false);
        Battle.findTargets((byte) 1, unit.attackRange, true);

        if (Battle.targetCount > 0)
        {
            // The weakest player unit in reach is attacked
            Troop target = Battle.targets[0];

            for (int i = 1; i < Battle.targetCount; i++)
            {
                if (Battle.targets[i].hp < target.hp)
                {
                    target = Battle.targets[i];
                }
            }

            int cell = Board.closest(target.col, target.row);
            int columns = GameState.scene.columns;
            Battle.target = target;
            nextState = 5;

            if (Board.tryMove(cell % columns, cell / columns))
            {
                nextState = 2;
            }
        }
        else
        {
            // The free cell next to a player unit that costs least to reach, over the whole map
            Board.showRange(true);
            int bestCol = -1;
            int bestRow = -1;

            for (int i = 0; i < Battle.playerCount; i++)
            {
                for (int d = 0; d < 4; d++)
                {
                    int col = Battle.playerUnits[i].col + Board.STEP_COL[d];
                    int row = Battle.playerUnits[i].row + Board.STEP_ROW[d];

                    if (col >= 0 && row >= 0 && col < GameState.scene.columns && row < GameState.scene.rows
                        && Board.cost[row][col] < Board.UNREACHED
                        && (bestCol < 0 || Board.cost[row][col] < Board.cost[bestRow][bestCol]))
                    {
                        bestCol = col;
                        bestRow = row;
                    }
                }
            }

            // Go as far along the way there as this turn's move allows
            if (bestCol >= 0)
            {
                int[] way = Board.trace(bestCol, bestRow);

                for (int i = way.length - 1; i >= 0; i--)
                {
                    int col = way[i] % GameState.scene.columns;
                    int row = way[i] / GameState.scene.columns;

                    if (Board.tryMove(col, row))
                    {
                        nextState = 2;
                        break;
                    }
                }
            }
        }

        // The thinking banner is gone once the decision is made
        GameState.scene.dirty = true;
        busy = false;
    }
}
