import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet entry point; the canvas runs on its own thread, which must be started once only.
 */
public class SilentScope extends MIDlet {           
    

    SilentScopeCore canvas = null;
    public Display disp = null;
    private boolean bStarted = false;
    Thread thread = null;
    
    public SilentScope() {

            // Create the canvas and the thread that runs it
            canvas = new SilentScopeCore(this);
            thread = new Thread(canvas);

            // Grab the initial disp
            disp = Display.getDisplay(this);
            disp.setCurrent(canvas);

    }

    protected void startApp() throws MIDletStateChangeException {
        
            try {
                // Startup goes on only when platformRequest returns true; false or
                // ConnectionNotFoundException refuses the start.
                if(!platformRequest("hjoja")) {
                    throw new MIDletStateChangeException();
                }
            }catch(ConnectionNotFoundException e){
                throw new MIDletStateChangeException();
            }

            // startApp runs again after a pause, and Thread.start on a started thread throws, so
            // bStarted guards it.
            if (!bStarted) {
                    bStarted = true;
                    // Set the disp, and start our draw thread
                    disp.setCurrent(canvas);

                    // Start the canvas thread.
                    thread.start();
            }

    }
    
	public void shutDown() {

		try {
			this.notifyDestroyed();
		} catch(Exception e) { /*Do nothing*/ }
		
	}
        
    public void pauseApp()  {              

    }
    
    public void destroyApp(boolean unconditional)  {

		try {
                    
			// Stop the canvas from running
			if (canvas != null) {
				// Stopping depends on the canvas thread noticing isRunning is false.
				canvas.isRunning = false;
			}
		} catch(Exception e) { /* Do nothing */ }
        }
    
}
