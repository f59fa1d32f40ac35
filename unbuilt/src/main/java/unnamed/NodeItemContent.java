/*
 * Composable body for one lazy-list item. It looks up the node entry at the given index and
 * derives a title, a label, a status text, a latency colour and a selected flag from the view
 * state. It then draws the row through SubscriptionScreens.nodeItem with remembered select and
 * dismiss actions. The changed bits passed in decide whether the body runs or the group is
 * skipped. The remembered-value reads happen in a fixed order on every run, because the slots are
 * positional.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public final class NodeItemContent implements Callback {

    public final List nodes;

    public final ViewState state;

    public final ThemeColors theme;

    public final Continuation2 onSelect;

    public final Continuation2 onDismiss;

    public NodeItemContent(List nodes, ViewState state, ThemeColors theme, Continuation2 onSelect, Continuation2 onDismiss) {
        this.nodes = nodes;
        this.state = state;
        this.theme = theme;
        this.onSelect = onSelect;
        this.onDismiss = onDismiss;
    }

    @Override
    public final Object invoke(Object $this$item, Object it, Object $composer, Object $changed) {
        Scope lazyItemScope = (Scope) $this$item;
        int index = ((Number) it).intValue();
        ComposerScope composerScope = (ComposerScope) $composer;
        int changed = ((Number) $changed).intValue();
        int dirty;
        // When the caller gives no information for the scope (bits 6 clear), the scope is
        // compared: 4 means changed and 2 means the same. The index uses bits 0x30 in the same
        // way, with 32 and 16.
        if ((changed & 6) == 0) {
            dirty = (((Composer) composerScope).changed(lazyItemScope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= ((Composer) composerScope).changedInt(index) ? 32 : 16;
        }
        // The body is skipped only when dirty & 0x93 equals 146. For example, scope unchanged (2),
        // index unchanged (16), bit 0x80 set and bit 0 clear give 146. A changed scope (4) leaves
        // bit 2 clear, so the body runs.
        boolean shouldRun = (dirty & 0x93) != 146;
        int skipFlag = dirty & 1;
        Composer composer = (Composer) composerScope;
        if (composer.shouldExecute(skipFlag, shouldRun)) {
            NodeEntry entry = (NodeEntry) this.nodes.get(index);
            // This replace group must be closed by the end(false) call at the bottom of this
            // branch.
            composer.startReplaceGroup(-1303901980);
            NameCache nameCache = NodeNames.cache;
            String provider = entry.provider;
            String tag = entry.tag;
            String title = NodeNames.displayName(provider, tag);
            String name = entry.name;
            if (name == null) {
                name = "";
            }
            // A null or blank name falls back to a fixed label.
            String label = TextUtils.isBlank(name) ? "\u8282\u70b9" : name;
            ViewState viewState = this.state;
            String status = SubscriptionScreens.describeNode(viewState, tag);
            Map latencies = viewState.latencies;
            boolean containsKey = latencies.containsKey(tag);
            ThemeColors themeColors = this.theme;
            // A tag with no latency entry gets the theme's default colour instead of a
            // latency-based one.
            long latencyColor = !containsKey ? themeColors.defaultColor
                    : SubscriptionScreens.latencyColor((Long) latencies.get(tag), themeColors);
            // A node shows as selected only in manual mode and only when its tag equals the
            // selected tag.
            boolean selected = viewState.nodeMode == NodeMode.MANUAL
                    && Equality.areEqual(tag, SubscriptionScreens.selectedNodeTag(viewState));
            Continuation2 selectCallback = this.onSelect;
            boolean selectChanged = composer.changed(selectCallback) | composer.changedInstance(entry);
            Object rememberedSelect = composer.rememberedValue();
            EmptyMarker empty = ComposerSlots.EMPTY;
            // The select action is rebuilt when the callback or the entry changes, or when nothing
            // has been remembered yet. Otherwise the remembered instance is reused.
            if (selectChanged || rememberedSelect == empty) {
                rememberedSelect = new NodeActionLambda(selectCallback, entry);
                composer.updateRememberedValue(rememberedSelect);
            }
            Callback0 selectAction = (Callback0) rememberedSelect;
            boolean entryChanged = composer.changedInstance(entry);
            Continuation2 dismissCallback = this.onDismiss;
            boolean dismissChanged = entryChanged | composer.changed(dismissCallback);
            Object rememberedDismiss = composer.rememberedValue();
            // The dismiss action follows the same rule, keyed on the entry and the dismiss
            // callback.
            if (dismissChanged || rememberedDismiss == empty) {
                rememberedDismiss = new NodeActionLambda(entry, dismissCallback);
                composer.updateRememberedValue(rememberedDismiss);
            }
            SubscriptionScreens.nodeItem(title, label, status, latencyColor, selected, selectAction,
                    (Callback0) rememberedDismiss, composer, 0, 0);
            composer.end(false);
        } else {
            // When skipping, the composer jumps past the group so the previous output is kept.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
