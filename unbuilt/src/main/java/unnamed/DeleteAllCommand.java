package unnamed;

/**
 * Edit command that replaces the whole buffer, from offset 0 to its current length, with an empty
 * string; all instances are equal and share one hash code.
 */
public final class DeleteAllCommand implements EditCommand {
    @Override
    public void execute(EditContext context) {
        context.replace(0, ((TextBuffer) context.buffer).length(), "");
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DeleteAllCommand;
    }

    @Override
    public int hashCode() {
        return ClassRef.of(DeleteAllCommand.class).hashCode();
    }

    @Override
    public String toString() {
        return "DeleteAllCommand()";
    }
}
