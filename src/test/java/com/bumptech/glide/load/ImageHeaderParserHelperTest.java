/*
 * Tests ImageHeaderParserHelper against Glide's DefaultImageHeaderParser, using tiny hand-built
 * PNG and JPEG headers. The shared list puts a parser that consumes four bytes and answers unknown
 * ahead of the real one. A pass therefore shows that the helper rewound the stream or buffer
 * before the next parser read it. Streams without mark support check the buffered wrapping, and
 * temporary files check the file-descriptor path.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageHeaderParserHelperTest {

    /** PNG signature and IHDR up to its colour type, 2: no alpha. */
    private static final byte[] PNG = bytes(0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13,
            'I', 'H', 'D', 'R', 0, 0, 0, 1, 0, 0, 0, 1, 8, 2);
    /** JPEG whose EXIF segment holds one tag: orientation 6. */
    private static final byte[] JPEG = bytes(0xFF, 0xD8, 0xFF, 0xE1, 0, 34,
            'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
            0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0);

    /**
     * LruArrayPool lends the byte arrays that the buffered stream and the parsers borrow.
     */
    private final ArrayPool pool = new LruArrayPool();

    /** Reads four bytes and knows neither type nor orientation. */
    private final ImageHeaderParser skimmer = new ImageHeaderParser() {
        public ImageType getType(InputStream is) throws IOException {
            // Consuming bytes here is what makes a missing rewind visible: without one, the next
            // parser would start mid-header.
            is.readNBytes(4);
            return ImageType.UNKNOWN;
        }

        public ImageType getType(ByteBuffer buffer) {
            // getInt advances the buffer position by four.
            buffer.getInt();
            return ImageType.UNKNOWN;
        }

        public int getOrientation(InputStream is, ArrayPool byteArrayPool) throws IOException {
            is.readNBytes(4);
            return UNKNOWN_ORIENTATION;
        }

        public int getOrientation(ByteBuffer buffer, ArrayPool byteArrayPool) {
            return UNKNOWN_ORIENTATION;
        }
    };
    private final List<ImageHeaderParser> parsers = List.of(skimmer, new DefaultImageHeaderParser());

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low eight bits, so 0x89 and 0xFF become negative bytes.
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    /** A stream without mark support. */
    private static InputStream stream(byte[] image) {
        // SequenceInputStream inherits markSupported false, which sends getType down the
        // RecyclableBufferedInputStream branch.
        return new SequenceInputStream(new ByteArrayInputStream(image), InputStream.nullInputStream());
    }

    private static ParcelFileDescriptorRewinder descriptor(byte[] image) throws IOException {
        // A real file is needed, since the helper opens a fresh FileInputStream on the descriptor
        // for each parser.
        Path file = Files.write(Files.createTempFile("image", null), image);
        return new ParcelFileDescriptorRewinder(
                ParcelFileDescriptor.open(file.toFile(), ParcelFileDescriptor.MODE_READ_ONLY));
    }

    @Test
    public void typeComesFromTheFirstParserThatKnowsIt() throws IOException {
        // With a rewind, the default parser sees the PNG signature from byte zero even though the
        // skimmer read four bytes first.
        assertEquals(ImageType.PNG, ImageHeaderParserHelper.getType(parsers, stream(PNG), pool));
        assertEquals(ImageType.PNG, ImageHeaderParserHelper.getType(parsers, ByteBuffer.wrap(PNG)));
    }

    @Test
    public void orientationComesFromTheFirstParserThatKnowsIt() throws IOException {
        assertEquals(6, ImageHeaderParserHelper.getOrientation(parsers, stream(JPEG), pool));
    }

    @Test
    public void fileDescriptorsGiveTypeAndOrientation() throws IOException {
        List<ImageHeaderParser> glide = List.of(new DefaultImageHeaderParser());
        assertEquals(ImageType.PNG, ImageHeaderParserHelper.getType(glide, descriptor(PNG), pool));
        assertEquals(6, ImageHeaderParserHelper.getOrientation(glide, descriptor(JPEG), pool));
    }

    @Test
    public void missingInputIsUnknown() throws IOException {
        // The cast picks the stream overload over the file-descriptor one; with a bare null the
        // call would not compile.
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserHelper.getType(parsers, (InputStream) null, pool));
        // The only two-argument getType takes a ByteBuffer, so no cast is needed.
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserHelper.getType(parsers, null));
        assertEquals(ImageHeaderParser.UNKNOWN_ORIENTATION,
                ImageHeaderParserHelper.getOrientation(parsers, (InputStream) null, pool));
    }
}
