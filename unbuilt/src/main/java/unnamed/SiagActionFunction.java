/*
 * Five bodies share this reference and act on the bound receiver. Kind 0 reacts to focus flips on
 * a FocusableNode, and kind 1 derives an element flag from a SerialDescriptor. Kinds 2, 3 and any
 * other value update a SiagViewModel from pasted text, a subscription rename or an entry toggle.
 * The last two save the SourceBook through its repository before publishing into uiState.
 */
package unnamed;

import java.util.ArrayList;
import kotlinx.serialization.descriptors.SerialDescriptor;
import lol.siag.link.pitfall.SourceBook;
import lol.siag.link.pitfall.SourceEntry;
import lol.siag.link.ui.SiagViewModel;

// Bound two-argument callback; `kind` selects which body runs.
public final class SiagActionFunction extends BoundFunctionReference implements BiCallback {
    public final byte kind;

    public SiagActionFunction(int i, Object receiver, Class owner, String name, String signature, int i2, byte kind) {
        super(i, receiver, owner, name, signature, i2);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (kind) {
            case 0: {
                FocusStatus previous = (FocusStatus) p1;
                FocusStatus current = (FocusStatus) p2;
                FocusableNode node = (FocusableNode) receiver;
                // Nothing happens unless the node is active and the focus state actually flipped,
                // so repeated identical states are ignored.
                if (node.active) {
                    boolean focused = current.isFocused();
                    if (focused != previous.isFocused()) {
                        Callback1 callback = node.callback;
                        if (callback != null) {
                            callback.invoke(focused);
                        }
                        if (focused) {
                            // On gaining focus, FocusLaunchBlock is launched in the node's scope.
                            // The holder is then read after FocusReadAction runs under
                            // ProxyHelper.observeSnapshotReads, and any gesture state found there
                            // is started and kept on the node.
                            CommonUtils.launch(node.getScope(), null, new FocusLaunchBlock(node, null, (byte) 1), 1);
                            DragHolder holder = new DragHolder((byte) 0);
                            ProxyHelper.observeSnapshotReads(node, new FocusReadAction(holder, node, (byte) 12));
                            GestureState gestureState = (GestureState) holder.value;
                            if (gestureState != null) {
                                gestureState.start();
                            } else {
                                gestureState = null;
                            }
                            node.gesture = gestureState;
                            Region2 coordinates = node.coordinates;
                            // Here updateGestureState runs only when coordinates exist and their
                            // node is attached, whereas the losing branch calls it after clearing,
                            // whatever the coordinates.
                            if (coordinates != null && coordinates.getNode().isAttached) {
                                node.updateGestureState();
                            }
                        } else {
                            GestureState gestureState2 = node.gesture;
                            if (gestureState2 != null) {
                                gestureState2.stop();
                            }
                            node.gesture = null;
                            node.updateGestureState();
                        }
                        // Remeasure is requested on every flip, in both directions.
                        GeometryUtils.requestRemeasure(node);
                        BaseRenderer baseRenderer = node.layer;
                        if (baseRenderer != null) {
                            PointerListener pointerListener = node.pointerListener;
                            // Gaining focus detaches any previous pointer listener before
                            // attaching a fresh one; losing focus only detaches.
                            if (focused) {
                                if (pointerListener != null) {
                                    node.attachHandler(baseRenderer, new ListenerDetach(pointerListener));
                                    node.pointerListener = null;
                                }
                                PointerListener pointerListener2 = new PointerListener();
                                node.attachHandler(baseRenderer, pointerListener2);
                                node.pointerListener = pointerListener2;
                            } else if (pointerListener != null) {
                                node.attachHandler(baseRenderer, new ListenerDetach(pointerListener));
                                node.pointerListener = null;
                            }
                        }
                    }
                }
                return UnitResult.INSTANCE;
            }
            case 1: {
                SerialDescriptor serialDescriptor = (SerialDescriptor) p1;
                int intValue = ((Number) p2).intValue();
                serialDescriptor.getClass();
                ElementOptionHolder elementOptionHolder = (ElementOptionHolder) receiver;
                elementOptionHolder.getClass();
                boolean z = false;
                // The flag is true only for an element that is not optional and whose descriptor's
                // h() returns true. It is stored on the holder and also returned.
                if (!serialDescriptor.isElementOptional(intValue) && serialDescriptor.getElementDescriptor(intValue).h()) {
                    z = true;
                }
                elementOptionHolder.optional = z;
                return Boolean.valueOf(z);
            }
            case 2: {
                String str = (String) p1;
                String str2 = (String) p2;
                str.getClass();
                str2.getClass();
                SiagViewModel viewModel2 = (SiagViewModel) receiver;
                viewModel2.getClass();
                String obj = StringUtils.trim(str2).toString();
                ClipboardResult clipboardResult;
                if (obj.length() == 0 || !StringUtils.startsWith(obj, "http", true)) {
                    clipboardResult = NoClipboardState.INSTANCE;
                } else {
                    clipboardResult = new ClipboardUrl(obj);
                }
                if (clipboardResult instanceof ClipboardUrl) {
                    viewModel2.addSource(((ClipboardUrl) clipboardResult).url, StringUtils.trim(str).toString());
                } else {
                    AtomicStateFlow stateFlow = viewModel2.uiState;
                    Object value;
                    // Each try copies the latest ViewState with the message string below set, and
                    // the loop retries until compareAndSet succeeds, so a concurrent update is
                    // never overwritten.
                    while (!stateFlow.compareAndSet(value = stateFlow.getValue(),
                            ViewState.copy$default((ViewState) value, null, null, null, null, null, null, null, null, null, false, null,
                            null, null, 0L, null, null, null, false, null, false, null, null,
                            "剪贴板没有链接", false, null, null, null, false, null,
                            false, false, false, false, false, false, null, null, null, null, null, false, false,
                            false, false, null, false, false, false, false, null, null, false, false, 0L, 0L, false,
                            null, false, false, false, -1, -2, 127))) {}
                }
                return UnitResult.INSTANCE;
            }
            case 3: {
                String str4 = (String) p1;
                String str5 = (String) p2;
                str4.getClass();
                str5.getClass();
                SiagViewModel viewModel3 = (SiagViewModel) receiver;
                viewModel3.getClass();
                SourceRepository sourceRepository = viewModel3.sourceBookStore;
                // The book is reloaded, renamed with p1 and p2, and saved before uiState changes,
                // so the published entries match what was stored.
                SourceBook renameSubscription = SourceRepository.renameSubscription(sourceRepository.loadBook(), str4, str5);
                sourceRepository.saveBook(renameSubscription);
                AtomicStateFlow stateFlow2 = viewModel3.uiState;
                Object value2;
                while (!stateFlow2.compareAndSet(value2 = stateFlow2.getValue(),
                        ViewState.copy$default((ViewState) value2, null, null, null, null, null, null, null, null, null, false, null, null,
                        null, 0L, null, null, null, false, null, false, null, null, null, false, null, null, null,
                        false, null, false, false, false, false, false, false, null, null, renameSubscription.entries, null, null,
                        false, false, false, false, null, false, false, false, false, null, null, false, false, 0L,
                        0L, false, null, false, false, false, -1, -65537, 127))) {}
                return UnitResult.INSTANCE;
            }
            default: {
                String str6 = (String) p1;
                boolean booleanValue = (Boolean) p2;
                str6.getClass();
                SiagViewModel viewModel4 = (SiagViewModel) receiver;
                viewModel4.getClass();
                SourceRepository sourceRepository = viewModel4.sourceBookStore;
                SourceBook loadBook = sourceRepository.loadBook();
                loadBook.getClass();
                Iterable entries = loadBook.entries;
                ArrayList arrayList = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(entries, 10));
                // Every entry whose id equals p1 is replaced by a copy carrying p2, so duplicate
                // ids all change; other entries keep their order.
                for (SourceEntry entry : (Iterable<SourceEntry>) entries) {
                    if (CommonUtils.areEqual(entry.id, str6)) {
                        entry = SourceEntry.copy$default(entry, null, null, 0L, booleanValue, null, 223);
                    }
                    arrayList.add(entry);
                }
                // The rebuilt list replaces the book's entries and the book is saved. uiState then
                // receives the new entries plus a message, which is null when p2 is true and the
                // fixed string otherwise.
                SourceBook copy$default = SourceBook.copy$default(loadBook, arrayList, null, 2);
                sourceRepository.saveBook(copy$default);
                AtomicStateFlow stateFlow3 = viewModel4.uiState;
                Object value3;
                while (!stateFlow3.compareAndSet(value3 = stateFlow3.getValue(),
                        ViewState.copy$default((ViewState) value3, null, null, null, null, null, null, null, null, null, false, null, null,
                        null, 0L, null, null, null, false, null, false, null, null,
                        booleanValue ? null : "已停用", false, null, null, null, false, null, false,
                        false, false, false, false, false, null, null, copy$default.entries, null, null, false, false, false,
                        false, null, false, false, false, false, null, null, false, false, 0L, 0L, false, null,
                        false, false, false, -1, -65538, 127))) {}
                return UnitResult.INSTANCE;
            }
        }
    }
}
