package loader;

/**
 * Result of checking a .cli file: whether it is invalid, and the id that made it so.
 */
public class CliFileInfo {
    /**
     * When the file cannot be read, invalid is true and both ids are -1.
     */
    private final boolean invalid;
    private final long duplicatedId;
    private final long errorId;

    /**
     * @param duplicatedId an id found on two lines, or -1
     * @param errorId      the id of a malformed line, or -1 when there is none or it cannot be read
     */
    public CliFileInfo(boolean invalid, long duplicatedId, long errorId) {
        // At most one of the two ids is set, because loadFile stops at the first problem.
        this.invalid = invalid;
        this.duplicatedId = duplicatedId;
        this.errorId = errorId;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public long getDuplicatedId() {
        return duplicatedId;
    }

    public long getErrorId() {
        return errorId;
    }
}
