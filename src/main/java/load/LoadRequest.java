package load;

/**
 * Two results of one background load, handed to the screen together.
 */
public class LoadRequest<F, S> {

    private F first;
    private S second;

    public F getFirst() {
        return first;
    }

    public void setFirst(F first) {
        this.first = first;
    }

    public S getSecond() {
        return second;
    }

    public void setSecond(S second) {
        this.second = second;
    }
}
