/*
 * Commits text to an edit buffer. The text replaces the composing region, or the current selection
 * if there is none, and the cursor is then collapsed to a spot derived from newCursorPosition.
 * Equality, hashing and toString use only the text and the position.
 */
package unnamed;

public final class CommitTextCommand implements Event2 {
    public final KeyResult annotatedText;
    public final int newCursorPosition;

    public CommitTextCommand(int i, String str) {
        this(new KeyResult(str), i);
    }

    @Override // unnamed.Event2
    public final void apply(EditBuffer editBuffer) {
        // A composingStart of -1 means there is no composing region, so the selection is replaced
        // instead.
        int i = editBuffer.composingStart;
        KeyResult keyResult = this.annotatedText;
        int i2 = -1;
        if (i != -1) {
            editBuffer.replace(i, editBuffer.composingEnd, keyResult.text);
        } else {
            editBuffer.replace(editBuffer.selectionStart, editBuffer.selectionEnd, keyResult.text);
        }
        int i3 = editBuffer.selectionStart;
        int i4 = editBuffer.selectionEnd;
        // The cursor is only known when the selection is collapsed.
        if (i3 == i4) {
            i2 = i4;
        }
        int i5 = this.newCursorPosition;
        int length = ((TextSegmenter) editBuffer.segmenter).length();
        // With the collapsed cursor at 10 after inserting "abc", a position of 1 gives 10, 2 gives
        // 11, 0 gives 7 and -1 gives 6; the result is clamped to 0..length, so a non-collapsed
        // selection (i2 = -1) with position 1 lands at 0.
        int coerceIn = ImageUtils.coerceInInt(i5 > 0 ? i2 + i5 - 1 : i2 + i5 - keyResult.text.length(), 0, length);
        editBuffer.setSelection(coerceIn, coerceIn);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CommitTextCommand)) {
            return false;
        }
        CommitTextCommand commitTextCommand = (CommitTextCommand) obj;
        // Only the text of annotatedText takes part, matching hashCode.
        return Equality.equal(this.annotatedText.text, commitTextCommand.annotatedText.text) && this.newCursorPosition == commitTextCommand.newCursorPosition;
    }

    @Override
    public final int hashCode() {
        return this.annotatedText.text.hashCode() * 31 + this.newCursorPosition;
    }

    @Override
    public final String toString() {
        return "CommitTextCommand(text='" + this.annotatedText.text + "', newCursorPosition=" + this.newCursorPosition + ")";
    }

    public CommitTextCommand(KeyResult keyResult, int i) {
        this.annotatedText = keyResult;
        this.newCursorPosition = i;
    }
}
