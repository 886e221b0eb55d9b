/*
 * Keeps a cache of at most four thumbnail images, each 40 pixels wide, looked up by name. On a
 * miss, fetchBlurb() records the URL in pending, reads the image through loadBlurb() and
 * loadImage(), scales it with createThumbnail(), appends it to the cache and calls the subclass's
 * onLoaded(). Lookups match the URL case-insensitively. addBlurb() puts an already decoded image
 * into the same cache under a given key, with the same four-entry limit.
 */
package lorralor;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The ImageResource image loader is responsible for retrieving remote 
// images, converting them to thumbnails, and making them
// available to other classes.
public abstract class BlurbImageLoader {
    public Vector blurbs = new Vector();
    public Vector pending = new Vector();

    // Returns the blurb if it is already loaded. Otherwise loads it
    // on the calling thread, calls onLoaded() and returns null.
    public final ImageResource fetchBlurb(final String url) {
        // check to see if this blurb is already loaded. if so return it
        for(int i=0; i < blurbs.size(); i++) {
            ImageResource temp;
            if((temp = (ImageResource)blurbs.elementAt(i)).name.equalsIgnoreCase(url)) {
                return temp;
            }
        }
        // A URL already listed here returns null without starting another load.
        if(pending.contains(url)) {
            return null;
        }
        pending.addElement(url);
        (new Thread () {
            private final String imageUrl;
            private final BlurbImageLoader loader;

            {
                loader = BlurbImageLoader.this;
                imageUrl = url;
            }

            public final void run() {
                ImageResource finishedBlurb;
                if((finishedBlurb = loadBlurb(loader, imageUrl)) != 
                	null) {
                    // keep at most four blurbs, dropping the oldest one
                    if(loader.blurbs.size() == 4) {
                        loader.blurbs.removeElementAt(0);
                    }
                    loader.blurbs.addElement(finishedBlurb);
                    loader.pending.removeElement(imageUrl);
                }
                // onLoaded() runs whether or not the load succeeded.
                onLoaded();
            }
        }).run();
        return null;
    }

    public final void addBlurb(String key, Image source) {
        // keep at most four blurbs, dropping the oldest one
        if(blurbs.size() == 4) {
            blurbs.removeElementAt(0);
        }
        blurbs.addElement(new ImageResource(key, createThumbnail(source, 40)));
    }

    private ImageResource loadImage(String fileUrl) {
        ImageResource blurb = null;
        InputConnection c = null;
        InputStream is = null;
        try {
            c = (InputConnection) Connector.open(fileUrl, Connector.READ);
            is = c.openInputStream();
            // The whole response is read into a fixed 200 KB buffer one byte at a time. A stream
            // longer than 204,800 bytes returns null, and the finally block still closes the
            // stream and the connection.
            byte source[] = new byte[200*1024];
            int current, offset = 0;
            while((current = is.read()) != -1) {
                if(offset == source.length) {
                    return null;
                }
                source[offset++] = (byte) current;
            }
            // Decodes only the offset bytes actually read, not the whole buffer.
            Image origimg = Image.createImage(source, 0, offset);
            origimg = createThumbnail(origimg, 40);
            blurb = new ImageResource(fileUrl, origimg);
        } catch(Exception e) {
            System.out.println("ERROR:lorralor.BlurbImageLoader: " + "Exception while loading blurb image " + e.getMessage());
            System.out.println("ERROR:com.lorralor.sdk.media.BlurbImageFactory:loadImageFromFS():Exception: " + e);
        } finally {
            // When open fails, is or c is still null, and the resulting exception is absorbed by
            // these empty catches.
            try { is.close(); } catch (Exception e) { }
            try { c.close(); } catch (Exception e) { }
        }
        return blurb;
    }

    // scale an image to the given width, keeping its aspect ratio
    private static Image createThumbnail(Image origimg, int targetwidth) {
        try {
            int origwidth = origimg.getWidth();
            int origheight = origimg.getHeight();
            int boxsize = targetwidth;
            // The height follows the source's aspect ratio using integer division: an 80x60 source
            // at width 40 gives 40*60/80 = 30 rows.
            int boxHeight = boxsize * origheight / origwidth;
            Image target = Image.createImage(boxsize, boxHeight);
            Graphics g = target.getGraphics();
            for (int y = 0; y < boxHeight; y++) {
                for (int x = 0; x < boxsize; x++) {
                    // Each target pixel is drawn on its own. The clip limits drawing to (x, y),
                    // and the whole source is shifted so that source pixel (x*origwidth/boxsize,
                    // y*origheight/boxHeight) lands there. For the 80x60 case, x = 10 picks column
                    // 20, so dx = 10 - 20 = -10.
                    g.setClip(x, y, 1, 1);
                    int dx = x - (x * origwidth / boxsize);
                    int dy = y - (y * origheight / boxHeight);
                    g.drawImage(origimg, dx, dy, Graphics.LEFT | Graphics.TOP);
                }
            }
            // Copies the mutable drawing target into an immutable Image.
            return Image.createImage(target);
        } catch(Exception e) {
            System.out.println("ERROR:lorralor.BlurbImageLoader: " + "Exception while creating thumbnail " + e.getMessage());
            System.out.println("ERROR:com.lorralor.sdk.media.BlurbImageFactory:createThumbnail():Exception: " + e);
        }
        // Any failure while scaling, such as a zero source width in the height division, yields
        // null.
        return null;
    }

    public abstract void onLoaded();

    public static ImageResource loadBlurb(BlurbImageLoader blurbFactory, String url) {
        return blurbFactory.loadImage(url);
    }
}
