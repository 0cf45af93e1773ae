package testutil;

import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import mediastore.MediaStoreAudioProvider;

/**
 * A temporary folder of tagged WAV songs, served to the app as the device's music by the media provider stand-in.
 */
public final class MusicFolder {
    public final File root;

    public MusicFolder() throws Exception {
        root = Files.createTempDirectory("music").toFile();
        System.setProperty(MediaStoreAudioProvider.FOLDER_PROPERTY, root.getPath());
        Robolectric.setupContentProvider(MediaStoreAudioProvider.class, MediaStore.AUTHORITY);
    }

    /** The library most tests use: Alpha and Beta (Ann, album Stones, Rock) in a/, Gamma (Bob, Blue, Jazz) in b/, 7 s each. */
    public static MusicFolder threeSongs() throws Exception {
        MusicFolder folder = new MusicFolder();
        folder.song("a/a.wav", 7, "Alpha", "Ann", "Stones", "Rock");
        folder.song("a/b.wav", 7, "Beta", "Ann", "Stones", "Rock");
        folder.song("b/c.wav", 7, "Gamma", "Bob", "Blue", "Jazz");
        return folder;
    }

    /** Writes relativePath as a WAV of the given seconds of silence, tagged with title, artist, album and genre. */
    public File song(String relativePath, int seconds, String title, String artist, String album, String genre)
            throws Exception {
        File file = new File(root, relativePath);
        file.getParentFile().mkdirs();
        int rate = 8000, size = rate * seconds;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + size));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1)); // PCM
            out.writeShort(Short.reverseBytes((short) 1)); // mono
            out.writeInt(Integer.reverseBytes(rate));
            out.writeInt(Integer.reverseBytes(rate)); // bytes per second: 8-bit mono
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 8));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(size));
            out.write(new byte[size]);
        }
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        tag.setField(FieldKey.GENRE, genre);
        audio.commit();
        return file;
    }
}
