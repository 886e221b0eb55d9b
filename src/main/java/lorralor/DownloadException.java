package lorralor;

import java.io.IOException;

/**
 * DownloadException is a custom IOException carrying a message.
 */
public final class DownloadException extends IOException 
{
	public String message = null;

    public DownloadException()
	{
	
	}

    public DownloadException(final String message)
    {
	this.message = message;
    }
    
    public final String toString()
    {
	return message;
    }
}
