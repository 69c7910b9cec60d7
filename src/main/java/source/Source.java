package source;

/** A source of data that a Component is built on. */
public interface Source {
}
