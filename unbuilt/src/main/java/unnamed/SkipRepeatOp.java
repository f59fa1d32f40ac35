package unnamed;

// Steps the cursor as many times as the first int argument says.
public final class SkipRepeatOp extends ChangeOp {

    public static final SkipRepeatOp INSTANCE = new SkipRepeatOp(1, 0, 2);

    public SkipRepeatOp(int version, int major, int patch) {
        super(version, major, patch);
    }

    @Override
    public final void execute(SelectionInfo f, NodeCursor s, OpWriter writer, OpListener listener, OpTarget target) {
        // A zero or negative offset steps nothing.
        int sl = f.getStartOffset(0);
        for (int i = 0; i < sl; i++)
            s.step();
    }
}
