/*
 * A timer task that, if it fires before abort() is called, closes a download's input stream,
 * output stream and HTTP connection. Each close is followed by notifyAll() on the same object, and
 * the field is then set to null. Setting cancelled makes a second run, or a run after abort(), do
 * nothing.
 */
package lorralor;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.TimerTask;

import javax.microedition.io.HttpConnection;

// TimerTask for timeout download thread
public final class DownloadTimer extends TimerTask {
    public boolean cancelled;
    public InputStream input;
    public OutputStream output;
    public HttpConnection connection;
    
    public DownloadTimer(InputStream input, OutputStream output,
    		HttpConnection connection) {
        super();
        cancelled = false;
        this.input = null;
        this.output = null;
        this.connection = null;
        this.input= input;
        this.output = output;
        this.connection= connection;
    }

    public final void abort() {
        cancelled = true;
    }

    public final void run() {
        if(cancelled == false) {
		    System.out.println("com.lorralor.sdk.utils.DownloadTimer:run():Download thread Timed out");
            cancelled = true;
			// Each step has its own try, so a failed close, including one on a null field, is
			// printed and the remaining steps still run.
			try { input.close(); } catch(Exception e) 
			{   System.out.println("ERROR:com.lorralor.sdk.utils.DownloadTimer:run():Exception: " + e); }
			// notifyAll() wakes any thread waiting on this stream's monitor.
			try { synchronized (input) { input.notifyAll(); } } catch(Exception e) 
			{   System.out.println("ERROR:com.lorralor.sdk.utils.DownloadTimer:run():Exception: " + e); }
			input = null;
			try { output.close(); } catch(Exception e)
			{   System.out.println("ERROR:com.lorralor.sdk.utils.DownloadTimer:run():Exception: " + e); }
			try { synchronized (output) { output.notifyAll(); } } catch(Exception e) 
			{   System.out.println("ERROR:com.lorralor.sdk.utils.DownloadTimer:run():Exception: " + e); }
			output = null;
			try { connection.close(); } catch(Exception e) 
			{   System.out.println("ERROR:com.lorralor.sdk.utils.DownloadTimer:run():Exception: " + e); }
			try { synchronized (connection) { connection.notifyAll(); } } catch(Exception e) 
			{   System.out.println("ERROR:com.lorralor.sdk.utils.DownloadTimer:run():Exception: " + e); }
			connection = null;
		}
    }
}
