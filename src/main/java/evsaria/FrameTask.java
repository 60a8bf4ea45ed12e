package evsaria;

import java.util.TimerTask;

// This task ends the current step of a splash screen when its timer fires, as a key press does
public class FrameTask extends TimerTask
{
    private SplashCanvas splash;

    public FrameTask(SplashCanvas splash)
    {
        this.splash = splash;
    }


    public void run()
    {
        splash.state = splash.nextState;
    }
}
