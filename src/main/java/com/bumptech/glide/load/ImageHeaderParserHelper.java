/*
 * Adapts three input forms (a stream, a ByteBuffer and a rewindable file descriptor) into reader
 * callbacks, which two loops drive over the parser list in order. After each parser, every
 * callback puts the input back at its start, even when that parser throws, so the next parser and
 * the caller both read from the beginning. The loops stop at the first parser that gives a known
 * answer. An IOException from any parser ends the search and propagates.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * 依次运行 ImageHeaderParser 列表，直到某个解析器识别出图像类型或方向。
 */
public final class ImageHeaderParserHelper {
    /**
     * Asks one parser for the image type; getTypeInternal drives it across the list.
     */
    public interface TypeReader{
        ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException;
    }
    /**
     * Asks one parser for the orientation; getOrientationInternal drives it across the list.
     */
    public interface OrientationReader{
        int getOrientationAndRewind(ImageHeaderParser parser) throws IOException;
    }

    /**
     * 依次询问 ImageHeaderParser 列表，以确定图像 type
     *
     * @param imageHeaderParsers 按顺序排序的图像解析器列表
     * @return 确定的图像类型，如果未知图像，则为 ImageHeaderParser.ImageType#UNKNOWN
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> imageHeaderParsers,
            InputStream inputStream,
            ArrayPool byteArrayPool) throws IOException{
        // A null stream gives UNKNOWN without asking any parser.
        if (inputStream == null){
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        // Parsers are rewound with mark and reset, so a stream without mark support is wrapped in
        // a buffer drawn from the pool.
        if (!inputStream.markSupported()){
            inputStream = new RecyclableBufferedInputStream(inputStream,byteArrayPool);
        }
        // 5242880 bytes is 5 * 1024 * 1024, or 5 MiB; a parser that reads further than that makes
        // the reset after it fail.
        inputStream.mark(5242880);
        // A final copy is needed because the parameter may have been reassigned, and the anonymous
        // reader can only capture a final local.
        final InputStream markedStream = inputStream;
        return getTypeInternal(imageHeaderParsers, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(markedStream);
                } finally {
                    // Runs even when the parser throws, so the stream is back at the mark before
                    // the exception leaves.
                    markedStream.reset();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> imageHeaderParsers,
            final ByteBuffer buffer) throws IOException {
        // A null buffer gives UNKNOWN without asking any parser.
        if (buffer == null){
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return getTypeInternal(imageHeaderParsers, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
                // Rewind in finally, so every parser and the caller start from the beginning.
                try {
                    return parser.getType(buffer);
                } finally {
                    buffer.rewind();
                }
            }
        });
    }

    /**
     * Each parser gets its own stream: the descriptor is rewound, opened as a FileInputStream,
     * wrapped with a pooled buffer, and closed after the parser returns.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> imageHeaderParsers,
            final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool) throws IOException {
        return getTypeInternal(imageHeaderParsers, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
                InputStream is = null;
                try {
                    is = new RecyclableBufferedInputStream(
                            new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    return parser.getType(is);
                } finally {
                    if (is != null) {
                        try {
                            // A failure to close is ignored, so it cannot replace the parser's
                            // result or exception.
                            is.close();
                        } catch (IOException e) {
                            // Ignored.
                        }
                    }
                    // Rewinds once more so the descriptor is left at its start for the caller when
                    // the search ends.
                    rewinder.rewindAndGet();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType getTypeInternal(List<ImageHeaderParser> imageHeaderParsers, TypeReader callback)
            throws IOException {
        // Example: with parsers [A, B, C], if A answers UNKNOWN and B answers a known type T, T is
        // returned and C is never asked. An empty list skips the loop and gives UNKNOWN.
        final int size = imageHeaderParsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType type = callback.getTypeAndRewind(imageHeaderParsers.get(i));
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }


    //依次询问 ImageHeaderParser 列表以确定图像方向。
    // 返回解析出的方向，或 -1 以指示无法确定方向。
    public static int getOrientation(List<ImageHeaderParser> imageHeaderParsers, InputStream is,
            ArrayPool byteArrayPool) throws IOException {
        // A null stream means no orientation, the same result as every parser missing.
        if (is == null) {
            return ImageHeaderParser.UNKNOWN_ORIENTATION;
        }

        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }

        // Same 5 MiB mark limit as getType; reading beyond it makes the reset below fail.
        is.mark(5 * 1024 * 1024);
        // Final copy for the anonymous reader, as in getType.
        final InputStream markedStream = is;

        return getOrientationInternal(imageHeaderParsers, new OrientationReader() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(markedStream, byteArrayPool);
                } finally {
                    // Reset runs even when the parser throws, returning the stream to the mark.
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * Orientation counterpart of getType for a file descriptor: a fresh stream per parser, and a
     * rewind after each.
     */
    public static int getOrientation(List<ImageHeaderParser> imageHeaderParsers,
            final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool) throws IOException {
        return getOrientationInternal(imageHeaderParsers, new OrientationReader() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
                InputStream is = null;
                try {
                    is = new RecyclableBufferedInputStream(
                            new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    return parser.getOrientation(is, byteArrayPool);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            // Ignored.
                        }
                    }
                    // Leaves the descriptor rewound for the caller after the last parser.
                    rewinder.rewindAndGet();
                }
            }
        });
    }

    /**
     * Same first-hit rule as getTypeInternal, with UNKNOWN_ORIENTATION as the miss value. An empty
     * list returns it directly.
     */
    public static int getOrientationInternal(List<ImageHeaderParser> imageHeaderParsers,
            OrientationReader callback) throws IOException {
        final int size = imageHeaderParsers.size();
        for (int i = 0; i < size; i++) {
            int orientation = callback.getOrientationAndRewind(imageHeaderParsers.get(i));
            // Example: parsers [A, B] answering UNKNOWN_ORIENTATION and then 6 give 6, and B's
            // answer ends the search.
            if (orientation != ImageHeaderParser.UNKNOWN_ORIENTATION) {
                return orientation;
            }
        }
        return ImageHeaderParser.UNKNOWN_ORIENTATION;
    }
}
