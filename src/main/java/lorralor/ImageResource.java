/*
 * Holds a named image, either as a ready Image or as encoded bytes that getImage decodes once and
 * then caches.
 */
package lorralor;

import javax.microedition.lcdui.Image;

public final class ImageResource {

    public byte[] data;
    public Image image;
    public String name;

    public ImageResource(String name, byte[] data, int length) {
        this.name = name;
        // Only the first length bytes are copied, so the source buffer may be longer than the
        // image data.
        this.data = new byte[length];

        for (int i = 0; i < length; i++)
            this.data[i] = data[i];
    }

    public ImageResource(String name, Image image) {
        this.name = name;
        this.image = image;
    }

    public Image getImage() {
        if ( image != null )
            return image;
        if ( data == null || data.length == 0 )
            return null;

        image = Image.createImage(data, 0, data.length);
        return image;
    }
}
