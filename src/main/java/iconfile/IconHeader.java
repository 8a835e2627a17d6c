package iconfile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The plain header of a my-icon file, six big-endian ints in this order; the payload that follows
 * is run through the transformer of the key for {@link #version} (KeyBuilder.hashKey).
 */
public class IconHeader {
    public int version;
    public int type;
    public int dpi;
    public int width;
    public int height;
    public int nameLength;

    public void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(version);
        out.writeInt(type);
        out.writeInt(dpi);
        out.writeInt(width);
        out.writeInt(height);
        out.writeInt(nameLength);
    }

    /** Throws EOFException when the file is shorter than a header. */
    public static IconHeader readFrom(DataInputStream in) throws IOException {
        IconHeader header = new IconHeader();
        header.version = in.readInt();
        header.type = in.readInt();
        header.dpi = in.readInt();
        header.width = in.readInt();
        header.height = in.readInt();
        header.nameLength = in.readInt();
        return header;
    }
}
