/*
 * Parses a PCM WAV file's header by walking its RIFF chunks, condenses the sample data into one
 * peak amplitude per frame of FRAME samples for drawing a waveform, and copies a time range of the
 * data out as a new WAV file. read is the only way to build an instance: readHeader fills the
 * format fields and the data chunk's offset and size, readSamples then uses them to fill samples,
 * and write and the getters rely on both having run.
 */
package audio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A PCM WAV song read for the cutter: one amplitude per frame of {@link #FRAME} samples (the
 * waveform), and the parts between two times written out as new WAV files.
 */
public class AudioFile {
    /** Samples (per channel) that one amplitude stands for. */
    public static final int FRAME = 1024;

    private final File file;
    private int channels;
    private int sampleRate;
    private int blockAlign;
    private int bits;
    private long dataOffset;
    private long dataSize;
    private int[] samples;

    private AudioFile(File file) {
        this.file = file;
    }

    /**
     * Reads the header and the amplitudes of a PCM WAV file; null when the file is no PCM WAV.
     */
    public static AudioFile read(File file) throws IOException {
        AudioFile audio = new AudioFile(file);
        // The && keeps readSamples from running unless the header gave a usable format.
        return audio.readHeader() && audio.readSamples() ? audio : null;
    }

    private boolean readHeader() throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[12];
            if (in.read(head) != 12 || !"RIFF".equals(new String(head, 0, 4, "US-ASCII"))
                    || !"WAVE".equals(new String(head, 8, 4, "US-ASCII"))) {
                return false;
            }
            ByteBuffer fmt = null;
            byte[] chunk = new byte[8];
            // Walks the chunks up to "data"; "fmt " comes before it.
            while (in.read(chunk) == 8) {
                String id = new String(chunk, 0, 4, "US-ASCII");
                // The chunk size is an unsigned little-endian 32-bit value; the mask keeps sizes
                // of 2^31 or more positive in the long.
                long size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
                if ("fmt ".equals(id) && size >= 16) {
                    byte[] body = new byte[16];
                    in.readFully(body);
                    fmt = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
                    // Skips any fmt bytes past the 16 read, plus one pad byte when the size is
                    // odd, since RIFF chunks take up an even length; a size of 18 skips 2 more
                    // bytes.
                    in.seek(in.getFilePointer() + size - 16 + (size & 1));
                } else if ("data".equals(id)) {
                    dataOffset = in.getFilePointer();
                    // Clamped to the bytes the file really holds, so a header claiming more data
                    // than exists cannot send reads past the end.
                    dataSize = Math.min(size, in.length() - dataOffset);
                    break;
                } else {
                    in.seek(in.getFilePointer() + size + (size & 1));
                }
            }
            // Format tag 1 means integer PCM; dataOffset stays 0 when no data chunk was found,
            // because a real one starts after the 12-byte RIFF header.
            if (fmt == null || dataOffset == 0 || fmt.getShort(0) != 1) {
                return false;
            }
            channels = fmt.getShort(2);
            sampleRate = fmt.getInt(4);
            blockAlign = fmt.getShort(12);
            bits = fmt.getShort(14);
            // Rounds down to whole sample frames: 1003 bytes at blockAlign 4 become 1000.
            dataSize = dataSize / blockAlign * blockAlign;
            return sampleRate > 0 && blockAlign > 0;
        }
    }

    /**
     * Keeps, per frame, the loudest value of the first channel's most significant byte (0..128).
     */
    private boolean readSamples() throws IOException {
        int frameBytes = FRAME * blockAlign;
        // Ceiling division, so a trailing partial frame gets its own entry: 10000 bytes with
        // frameBytes 4096 give 3.
        samples = new int[(int) ((dataSize + frameBytes - 1) / frameBytes)];
        // Offset of the most significant byte within a little-endian sample: 0 for 8-bit, 1 for
        // 16-bit, 2 for 24-bit.
        int high = (bits + 7) / 8 - 1;
        byte[] buffer = new byte[frameBytes];
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            in.skip(dataOffset);
            long left = dataSize;
            for (int i = 0; i < samples.length; i++) {
                int length = (int) Math.min(frameBytes, left);
                int read = 0;
                // A stream read may return fewer bytes than asked, so this loops until the frame
                // is complete.
                while (read < length) {
                    int n = in.read(buffer, read, length - read);
                    if (n < 0) return false;
                    read += n;
                }
                left -= length;
                int peak = 0;
                // Stepping by blockAlign visits one byte per sample frame, always in the first
                // channel.
                for (int at = high; at < length; at += blockAlign) {
                    // 8-bit samples are unsigned, wider ones signed.
                    int value = bits <= 8 ? (buffer[at] & 0xFF) - 128 : buffer[at];
                    peak = Math.max(peak, Math.abs(value));
                }
                samples[i] = peak;
            }
        }
        return true;
    }

    /**
     * Writes the samples between startMs and endMs to target, under a 44-byte header.
     */
    public void write(File target, long startMs, long endMs) throws IOException {
        // Milliseconds become whole sample frames before multiplying by blockAlign, so the offset
        // lands on a frame boundary: 1500 ms at 44100 Hz and blockAlign 4 gives 66150 frames, byte
        // 264600.
        long from = Math.min(startMs * sampleRate / 1000 * blockAlign, dataSize);
        long to = Math.min(endMs * sampleRate / 1000 * blockAlign, dataSize);
        long length = Math.max(0, to - from);
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data.
        header.put("RIFF".getBytes("US-ASCII")).putInt((int) (36 + length)).put("WAVE".getBytes("US-ASCII"));
        header.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(sampleRate).putInt(sampleRate * blockAlign).putShort((short) blockAlign)
                .putShort((short) bits);
        header.put("data".getBytes("US-ASCII")).putInt((int) length);
        target.getParentFile().mkdirs();
        try (RandomAccessFile in = new RandomAccessFile(file, "r");
             OutputStream out = new FileOutputStream(target)) {
            out.write(header.array());
            in.seek(dataOffset + from);
            byte[] buffer = new byte[8192];
            long left = length;
            while (left > 0) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                // Stops early if the source ends before length bytes were copied.
                if (read < 0) break;
                out.write(buffer, 0, read);
                left -= read;
            }
        }
    }

    public int getSampleCount() {
        return samples.length;
    }

    public int[] getSamples() {
        return samples;
    }

    public int getSamplesPerFrame() {
        return FRAME;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public String getType() {
        return "wav";
    }
}
