/*
 * Small holder whose kind records which constructor built it: 0 is empty, 1 wraps a SlotStorage,
 * and 2 is a text range over a TextRecord. Each accessor casts source to its own type, so a method
 * only works for the matching kind.
 */
package unnamed;

public final class SelectionInfo {
    public final byte kind;

    public int start;
    public int end;
    public int prevOffset;
    public Object source;
    public SelectionAnchor createCursor(int end){
        // Needs source to be a TextRecord, that is, kind 2.
        return new SelectionAnchor(ProxyHelper.resolveCursorOffset(((TextRecord) source), end), end, 1L);
    }
    public int length(){
        // For example, prevOffset 10 and end 4 give 6.
        return prevOffset - end;
    }

    public int getStartOffset(int index) {
        // end and prevOffset act as base offsets into the groups and slots arrays, so end 4 and
        // index 2 read groups[6].
        int curr = end + index;
        return ((SlotStorage) source).groups[curr];
    }

    public Object getNodeAt(int index) {
        int node = prevOffset + index;
        return ((SlotStorage) source).slots[node];
    }
    public SelectionInfo(int start, int end, int prevOffset, TextRecord record) {
        this.kind = 2;
        this.start = start;
        this.end = end;
        this.prevOffset = prevOffset;
        this.source = record;
    }

    public SelectionInfo(SlotStorage array) {
        this.kind = 1;
        this.source = array;
    }

    public SelectionInfo() {
        this.kind = 0;
    }

    @Override
    public String toString() {
        switch (kind) {
            case 0 -> {
                // The empty kind prints as an empty string, and kind 1 falls back to Object's
                // default text.
                return "";
            }
            case 2 -> {
                int from = start;
                TextRecord to = (TextRecord) source;
                ResolvedOffset other = ProxyHelper.resolveCursorOffset(to, from);
                int from2 = end;
                ResolvedOffset other2 = ProxyHelper.resolveCursorOffset(to, from2);
                return "SelectionInfo(id=1, range=(" + from + "-" + other + "," + from2 + "-" + other2 + "), prevOffset=" + prevOffset + ")";
            }
            default -> {
                return super.toString();
            }
        }
    }
}
