package lorralor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads PNG images from the /gps/ resources and keeps them by name.
 */
public final class ResourceLoader {

    /**
     * One 2048-byte buffer serves every load, so loads must not run at once.
     */
    public byte[] data;
    public Vector images = new Vector();

    public ResourceLoader() {
        // buffers the images as they're loaded
        data = new byte[2048];
    }

    /**
     * Load all default resources
     */
    public final void loadDefaultImages() {
        loadImage("default.png");
        loadImage("directionsend.png");
        loadImage("directionsstart.png");
        loadImage("directionsinter.png");
    }

    /**
     * Load the specified image
     * @param name image name to load
     */
    private void loadImage(String name) {
        // getResourceAsStream gives null for a missing resource; the read then throws, the error
        // is printed and the image skipped.
        InputStream is = null;
        is = this.getClass().getResourceAsStream("/gps/" + name);

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int len; (len = is.read(data)) != -1;) {
                bytes.write(data, 0, len);
            }
            // Stored under the file name, ".png" included, which is the name findImage must be
            // given.
            ImageResource resource = new ImageResource(name, bytes.toByteArray(), bytes.size());
            images.addElement(resource);
        } catch (Exception e) {
            System.out.println("ERROR:com.lorralor.sdk.datahandlers.POIPngFactory:loadPNGFile():Exception: " + name);
        }
    }

    /**
    * Locate the corresponding image
    * @param name poi type name to match
     * @return Image matching the poi type name
     */
    public final Image findImage(String name) {
        // create the enumerator & locate the image
        final Enumeration enumerator = images.elements();

        while (enumerator.hasMoreElements()) {
            final ImageResource match = (ImageResource) enumerator.nextElement();
            // Linear search; the first match wins, and null means nothing loaded under that name.
            if (match.name.equals(name) ) {
                return match.getImage();
            }
        }
        return null;
    }
}
