package lorralor;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.TimerTask;

import javax.microedition.io.HttpConnection;

// TimerTask for timeout download thread
public final class DownloadTimer extends TimerTask {
    public boolean cancelled;
    public InputStream mInput;
    public OutputStream mOut;
    public HttpConnection mInstance;
    
    public DownloadTimer(InputStream mInput, OutputStream mOut,
    		HttpConnection mInstance) {
        super();
        cancelled = false;
        this.mInput = null;
        this.mOut = null;
        this.mInstance = null;
        this.mInput= mInput;
        this.mOut = mOut;
        this.mInstance= mInstance;
    }

    public final void abort() {
        cancelled = true;
    }

    public final void run() {
        if(cancelled == false) {
		    System.out.println("com.lorralor.sdk.utils.DownloadTimer:run():Download thread Timed out");
            cancelled = true;
			try { mInput.close(); } catch(Exception exception) 
			{   System.out.println("ERROR:com.lorralor.sdk.utils.DownloadTimer:run():Exception: " + exception); }
			try { synchronized (mInput) { mInput.notifyAll(); } } catch(Exception exception1) 
			{   System.out.println("ERROR:com.lorralor.sdk.utils.DownloadTimer:run():Exception: " + exception1); }
			mInput = null;
			try { mOut.close(); } catch(Exception exception2)
			{   System.out.println("ERROR:com.lorralor.sdk.utils.DownloadTimer:run():Exception: " + exception2); }
			try { synchronized (mOut) { mOut.notifyAll(); } } catch(Exception exception3) 
			{   System.out.println("ERROR:com.lorralor.sdk.utils.DownloadTimer:run():Exception: " + exception3); }
			mOut = null;
			try { mInstance.close(); } catch(Exception exception4) 
			{   System.out.println("ERROR:com.lorralor.sdk.utils.DownloadTimer:run():Exception: " + exception4); }
			try { synchronized (mInstance) { mInstance.notifyAll(); } } catch(Exception exception5) 
			{   System.out.println("ERROR:com.lorralor.sdk.utils.DownloadTimer:run():Exception: " + exception5); }
			mInstance = null;
		}
    }
}
