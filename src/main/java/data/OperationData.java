package data;

/**
 * What one file operation works on; each kind of operation carries its own subclass
 * (fileops.MusicOperation for a song).
 */
public abstract class OperationData {
}
