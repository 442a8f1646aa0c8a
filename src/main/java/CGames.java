import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class CGames extends MIDlet implements Runnable {
    public static GameCanvas canvas;
    private static Thread thread;
    public static boolean running = false;
    public static String version;
    
    protected final void startApp() {
        // A start after pauseApp finds the game thread still running: the game goes on as it was.
        if(running){
            return;
        }
        canvas = new GameCanvas();
        canvas.setFullScreenMode(true);
        Display.getDisplay(this).setCurrent(canvas);
        thread = new Thread(this );
        running = true;
        thread.start();
        version = getAppProperty("MIDlet-Version");
    }

    /** Called when the MIDlet is put in a passive state but is still held in memory. */
    public final void pauseApp() {
    }

    /** Called before the MIDlet is terminated. */
    public final void destroyApp(boolean unconditional) {
        running = false;
    }
    
    public final void run() {
        // The flag is checked only between canvas.run calls, so stopping waits for the current
        // call to return; the MIDlet then ends itself below.
        while(running){
            canvas.run();
        }
        notifyDestroyed();
    }
}
