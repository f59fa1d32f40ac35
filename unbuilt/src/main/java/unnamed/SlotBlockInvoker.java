/*
 * Stores the arguments for SubscriptionScreens.SubscriptionCard and passes them on whenever it is
 * invoked with a ComposerScope and an Integer.
 */
package unnamed;

public final class SlotBlockInvoker  implements SuspendFunction2 {
    public final UiState slotTable;
    public final Callback0 content;
    public final Callback0 block;
    public final short changedFlags;

    public SlotBlockInvoker(UiState slotTable, Callback0 content, Callback0 block, int changedFlags) {
        this.slotTable = slotTable;
        this.content = content;
        this.block = block;
        // Stored as a short, so only the low 16 bits of changedFlags are kept.
        this.changedFlags = (short) changedFlags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ComposerScope composer = (ComposerScope) obj;
        ((Integer) obj2).getClass();
        // Sets the low bit before mixBits. The Integer argument is only null-checked through
        // getClass and otherwise ignored.
        SubscriptionScreens.SubscriptionCard(this.slotTable, this.content, this.block, composer, ProxyHelper.mixBits(this.changedFlags | 1));
        return UnitValue.INSTANCE;
    }
}
