package evsaria;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

// Runs the game under MicroEmulator's headless mode, as the program runs; each test class has a JVM
class Phone
{
    static void start()
    {
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
            "--appclassloader", "system", "--rms", "memory", "evsaria.EvsariaMIDlet"});
        waitFor("the intro", () -> current() instanceof SplashCanvas);
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess(GameState.midlet).getDisplayAccess();
    }

    static Displayable current()
    {
        return GameState.midlet == null ? null : display().getCurrent();
    }

    // Press a key as the phone does, then give the loop time to run
    static void key(int keyCode)
    {
        display().keyPressed(keyCode);
        pause(200);
    }

    // Press the key of a game action: Canvas.UP, DOWN, LEFT, RIGHT or FIRE
    static void action(int gameAction)
    {
        key(((Canvas) current()).getKeyCode(gameAction));
    }

    static void pause(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
        }
    }

    static void waitFor(String what, BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 30000;

        while (!condition.getAsBoolean())
        {
            assertTrue("waiting for " + what + " in state " + Game.state, System.currentTimeMillis() < end);
            pause(20);
        }
    }

    // The menu a splash screen shows, which it keeps to itself
    static Menu menu(SplashCanvas splash) throws Exception
    {
        java.lang.reflect.Field field = SplashCanvas.class.getDeclaredField("currentMenu");
        field.setAccessible(true);
        return (Menu) field.get(splash);
    }

    // From the intro, skip each step by a key until the main menu shows
    static SplashCanvas toMenu()
    {
        fireUntil("the main menu", () -> {
            SplashCanvas splash = (SplashCanvas) current();
            return splash.splashId == 21 && splash.state == 10;
        });
        return (SplashCanvas) current();
    }

    // Save a level in record 1 and continue it from the main menu, up to its goal banner
    static Game play(int level) throws Exception
    {
        toMenu();
        RecordStore store = RecordStore.openRecordStore("EvsariaSaveGame", false);
        store.setRecord(1, new byte[] {(byte) level, 0}, 0, 2);
        store.closeRecordStore();
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        return toGoal();
    }

    // Press fire through a level's splash, and no further once the game shows, up to the goal banner
    static Game toGoal()
    {
        waitFor("the goal banner", () -> {
            if (current() instanceof Game)
            {
                return Game.state == 40;
            }
            key(-6);
            return false;
        });
        return (Game) current();
    }

    // Dismiss the goal banner and any level-up or promotion, up to the player's turn
    static void toTurn()
    {
        key(-6);
        fireUntil("the player's turn", () -> Game.state == 0);
    }

    // Change the game between two ticks of its loop
    static void locked(Runnable change)
    {
        synchronized (BaseCanvas.class)
        {
            change.run();
        }
    }

    // Put a unit on another cell of the board
    static void put(Troop troop, int col, int row)
    {
        locked(() -> {
            Battle.troops[troop.row][troop.col] = null;
            troop.placeAt(col, row);
            Battle.troops[row][col] = troop;
        });
    }

    // Confirm on a unit with the cursor
    static void confirmOn(Troop troop)
    {
        locked(() -> Game.cursor.placeAt(troop.col, troop.row));
        waitFor("the cursor", () -> Game.cursor.unit == troop);
        action(Canvas.FIRE);
    }

    // Choose an item of the open menu
    static void choose(int item)
    {
        Menu menu = ((Game) current()).currentMenu;
        while (menu.selected != item)
        {
            action(Canvas.DOWN);
        }
        action(Canvas.FIRE);
    }

    // Leave one foe with 1 HP next to the first player unit, and defeat it
    static void win()
    {
        locked(() -> {
            while (Battle.enemyCount > 1)
            {
                Battle.onUnitDefeated(Battle.enemies[1]);
            }
            Battle.enemies[0].hp = 1;
        });
        Troop unit = Battle.playerUnits[0];
        put(Battle.enemies[0], unit.col, unit.row - 1);
        confirmOn(unit);
        choose(1);
        action(Canvas.FIRE);
        waitFor("the win", () -> Game.state == 14);
    }

    // Press fire until a condition holds
    static void fireUntil(String what, BooleanSupplier condition)
    {
        waitFor(what, () -> {
            if (condition.getAsBoolean())
            {
                return true;
            }
            key(-6);
            return false;
        });
    }
}
