/*
 * Reports an unknown field index, with a message built from the index or supplied directly.
 */
package unnamed;

public class UnknownFieldIndexException extends SerialFormatException {
    public UnknownFieldIndexException(int index) {
        super(BatchClient.concat(index, "An unknown field for index "));
    }

    public UnknownFieldIndexException(String message) {
        super(message);
    }
}
