package evsaria;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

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
        pause(150);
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
        long end = System.currentTimeMillis() + 15000;

        while (!condition.getAsBoolean())
        {
            assertTrue("waiting for " + what, System.currentTimeMillis() < end);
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
        waitFor("the main menu", () -> {
            SplashCanvas splash = (SplashCanvas) current();
            if (splash.splashId == 21 && splash.state == 10)
            {
                return true;
            }
            key(-6);
            return false;
        });
        return (SplashCanvas) current();
    }
}
