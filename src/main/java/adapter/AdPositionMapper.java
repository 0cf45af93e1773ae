package adapter;

/**
 * Converts between a list's data positions and its adapter rows when extra rows (headers, ads)
 * are mixed in.
 */
public interface AdPositionMapper {

    int toAdapterPosition(int dataPosition);

    int toDataPosition(int adapterPosition);
}
