package iconfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.keys.KeyBuilder;
import cj.StreamUtils;
import e8.MetadataOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;
import org.junit.Test;

/** A my-icon file written with a version's key reads back, header and payload, with that key. */
public class IconFileRoundTripTest {

    @Test
    public void aesAndPassThroughFilesReadBack() throws Exception {
        byte[] payload = new byte[1300];
        new Random(7).nextBytes(payload);
        for (int version : new int[] {1, 2}) {
            IconHeader header = new IconHeader();
            header.version = version;
            header.dpi = 480;
            header.width = 64;
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            StreamUtils.copy(new ByteArrayInputStream(payload),
                    new MetadataOutputStream(file, header, KeyBuilder.getInstance().hashKey(version, 42L, null)));

            IconReader reader = new IconReader(new ByteArrayInputStream(file.toByteArray()),
                    KeyBuilder.getInstance().hashKey(version, 42L, null));
            assertEquals(version, reader.header.version);
            assertEquals(480, reader.header.dpi);
            assertArrayEquals(payload, reader.readAllBytes());
        }
    }
}
