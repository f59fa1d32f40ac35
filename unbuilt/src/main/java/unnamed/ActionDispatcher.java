/*
 * Packs many unrelated two-argument callbacks into one Function2, and the variant byte fixed at
 * construction chooses which one runs. They cover HTTP fetches made through a proxy or directly,
 * joining strings and requests into lists, composable bodies that draw a fixed label or divider or
 * skip their group, updates pushed into a NodeChain, and merging of context elements. Each call
 * casts both arguments to the types its case expects, so arguments of the wrong type for the
 * variant throw ClassCastException. Composable and node cases return UnitValue.INSTANCE; the
 * others return joined text, the builder, the HTTP result or the merged context.
 */
package unnamed;

import java.net.Proxy;
import java.util.concurrent.ConcurrentHashMap;

public final class ActionDispatcher implements Function2 {
    // selects which of the bundled lambdas this instance runs
    public final byte variant;

    public ActionDispatcher(byte b) {
        this.variant = b;
    }

    /**
     * Dispatches on the variant on every call. The instance holds no state besides the variant.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        byte variant = this.variant;
        UnitValue unitValue = UnitValue.INSTANCE;
        switch (variant) {
            // Variant 0 sends an HTTP GET for the URL in the first argument with the integer
            // second argument. The request goes through an HTTP proxy whose address comes from
            // ProbeTargets.proxyAddress(), and 16384 is passed as the last argument. The
            // getClass() call only forces a NullPointerException when the URL is null.
            case 0:
                String str = (String) obj;
                int number = ((Integer) obj2).intValue();
                str.getClass();
                ConcurrentHashMap.KeySetView keySetView = HttpUtils.activeConnections;
                return HttpUtils.httpGet(str, number, new Proxy(Proxy.Type.HTTP, ProbeTargets.proxyAddress()), 16384);
            // Variant 1 makes the same request with a null proxy, the same integer and the same
            // 16384 argument.
            case 1:
                String str2 = (String) obj;
                int number2 = ((Integer) obj2).intValue();
                str2.getClass();
                return HttpUtils.httpGet(str2, number2, null, 16384);
            // Variant 2 folds context elements into a comma-separated string. An empty accumulator
            // yields just the element's text, so folding A and then B from "" gives "A, B" with no
            // leading separator.
            case 2:
                String str3 = (String) obj;
                ContextElement contextElement = (ContextElement) obj2;
                str3.getClass();
                contextElement.getClass();
                if (str3.length() == 0) {
                    return contextElement.toString();
                }
                return new StringBuilder(str3).append(", ").append(contextElement).toString();
            // Variant 3 appends a request to a shared builder. A separator is added only once the
            // builder holds more than one character, so a one-character prefix gets no comma
            // before the first entry: "[" plus r1 gives "[r1", and adding r2 then gives "[r1, r2".
            case 3:
                StringBuilder sb = (StringBuilder) obj;
                Request request = (Request) obj2;
                if (sb.length() > 1) {
                    sb.append(", ");
                }
                return sb.append(request);
            // Variants 4 and 5 are composable bodies with no content. When the composer says the
            // group need not run, it is skipped to its end; when it does run, nothing is emitted.
            case 4:
                ComposerScope composerScope = (ComposerScope) obj;
                int flags = ((Integer) obj2).intValue();
                // The group counts as changed unless the low two bits are exactly 2: flags 2 gives
                // false, while 0, 1 or 3 give true. Bit 0 is passed to shouldExecute separately.
                boolean changed = (flags & 3) != 2;
                int i = flags & 1;
                Composer composer = (Composer) composerScope;
                if (!composer.shouldExecute(i, changed)) {
                    composer.skipToGroupEnd();
                }
                return unitValue;
            case 5:
                ComposerScope composerScope2 = (ComposerScope) obj;
                int flags2 = ((Integer) obj2).intValue();
                boolean changed2 = (flags2 & 3) != 2;
                int i2 = flags2 & 1;
                Composer composer2 = (Composer) composerScope2;
                if (!composer2.shouldExecute(i2, changed2)) {
                    composer2.skipToGroupEnd();
                }
                return unitValue;
            // Variants 6 to 10, 12 and 14 to 20 follow the same pattern as 4 and 5. When the group
            // runs, each emits one fixed text label through ActionSheet.text with the same fixed
            // trailing arguments.
            case 6:
                ComposerScope composerScope3 = (ComposerScope) obj;
                int flags3 = ((Integer) obj2).intValue();
                boolean changed3 = (flags3 & 3) != 2;
                int i3 = flags3 & 1;
                Composer composer3 = (Composer) composerScope3;
                if (composer3.shouldExecute(i3, changed3)) {
                    ActionSheet.text("删除订阅", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer3, 6, 0, 262142);
                } else {
                    composer3.skipToGroupEnd();
                }
                return unitValue;
            case 7:
                ComposerScope composerScope4 = (ComposerScope) obj;
                int flags4 = ((Integer) obj2).intValue();
                boolean changed4 = (flags4 & 3) != 2;
                int i4 = flags4 & 1;
                Composer composer4 = (Composer) composerScope4;
                if (composer4.shouldExecute(i4, changed4)) {
                    ActionSheet.text("删除当前订阅？还有其他订阅时会改用下一条。", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer4, 6, 0, 262142);
                } else {
                    composer4.skipToGroupEnd();
                }
                return unitValue;
            case 8:
                ComposerScope composerScope5 = (ComposerScope) obj;
                int flags5 = ((Integer) obj2).intValue();
                boolean changed5 = (flags5 & 3) != 2;
                int i5 = flags5 & 1;
                Composer composer5 = (Composer) composerScope5;
                if (composer5.shouldExecute(i5, changed5)) {
                    ActionSheet.text("关于", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer5, 6, 0, 262142);
                } else {
                    composer5.skipToGroupEnd();
                }
                return unitValue;
            case 9:
                ComposerScope composerScope6 = (ComposerScope) obj;
                int flags6 = ((Integer) obj2).intValue();
                boolean changed6 = (flags6 & 3) != 2;
                int i6 = flags6 & 1;
                Composer composer6 = (Composer) composerScope6;
                if (composer6.shouldExecute(i6, changed6)) {
                    ActionSheet.text("节点地址", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer6, 6, 0, 262142);
                } else {
                    composer6.skipToGroupEnd();
                }
                return unitValue;
            case 10:
                ComposerScope composerScope7 = (ComposerScope) obj;
                int flags7 = ((Integer) obj2).intValue();
                boolean changed7 = (flags7 & 3) != 2;
                int i7 = flags7 & 1;
                Composer composer7 = (Composer) composerScope7;
                if (composer7.shouldExecute(i7, changed7)) {
                    ActionSheet.text("始终开启", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer7, 6, 0, 262142);
                } else {
                    composer7.skipToGroupEnd();
                }
                return unitValue;
            // Variant 11 keeps its modifier's lambda across recompositions. It reads the
            // composer's remembered slot, and only while that slot still holds the EMPTY marker
            // does it create a ChainedLambda(26) and store it, so later passes reuse the same
            // object.
            case 11:
                ComposerScope composerScope8 = (ComposerScope) obj;
                int flags8 = ((Integer) obj2).intValue();
                boolean changed8 = (flags8 & 3) != 2;
                int i8 = flags8 & 1;
                Composer composer8 = (Composer) composerScope8;
                if (composer8.shouldExecute(i8, changed8)) {
                    Object remembered = composer8.rememberedValue();
                    if (remembered == ComposerMarkers.EMPTY) {
                        remembered = new ChainedLambda((byte) 26);
                        composer8.updateRememberedValue(remembered);
                    }
                    // The remembered value is cast to Continuation2, so whatever occupies that
                    // slot must be of that type or the cast fails.
                    ActionSheet.text("SiagLink 的始终开启还没开。", ModifierUtils.applyModifier(ModifierFactory.INSTANCE, false, (Continuation2) remembered), 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer8, 6, 0, 262140);
                } else {
                    composer8.skipToGroupEnd();
                }
                return unitValue;
            case 12:
                ComposerScope composerScope9 = (ComposerScope) obj;
                int flags9 = ((Integer) obj2).intValue();
                boolean changed9 = (flags9 & 3) != 2;
                int i9 = flags9 & 1;
                Composer composer9 = (Composer) composerScope9;
                if (composer9.shouldExecute(i9, changed9)) {
                    ActionSheet.text("诊断", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer9, 6, 0, 262142);
                } else {
                    composer9.skipToGroupEnd();
                }
                return unitValue;
            // Variant 13 draws a divider in ColorValues.divider instead of text when the group
            // runs.
            case 13:
                ComposerScope composerScope10 = (ComposerScope) obj;
                int flags10 = ((Integer) obj2).intValue();
                boolean changed10 = (flags10 & 3) != 2;
                int i10 = flags10 & 1;
                Composer composer10 = (Composer) composerScope10;
                if (composer10.shouldExecute(i10, changed10)) {
                    SubscriptionScreens.Divider(ColorValues.divider, composer10, 6);
                } else {
                    composer10.skipToGroupEnd();
                }
                return unitValue;
            case 14:
                ComposerScope composerScope11 = (ComposerScope) obj;
                int flags11 = ((Integer) obj2).intValue();
                boolean changed11 = (flags11 & 3) != 2;
                int i11 = flags11 & 1;
                Composer composer11 = (Composer) composerScope11;
                if (composer11.shouldExecute(i11, changed11)) {
                    ActionSheet.text("手动添加", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer11, 6, 0, 262142);
                } else {
                    composer11.skipToGroupEnd();
                }
                return unitValue;
            case 15:
                ComposerScope composerScope12 = (ComposerScope) obj;
                int flags12 = ((Integer) obj2).intValue();
                boolean changed12 = (flags12 & 3) != 2;
                int i12 = flags12 & 1;
                Composer composer12 = (Composer) composerScope12;
                if (composer12.shouldExecute(i12, changed12)) {
                    ActionSheet.text("排序", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer12, 6, 0, 262142);
                } else {
                    composer12.skipToGroupEnd();
                }
                return unitValue;
            case 16:
                ComposerScope composerScope13 = (ComposerScope) obj;
                int flags13 = ((Integer) obj2).intValue();
                boolean changed13 = (flags13 & 3) != 2;
                int i13 = flags13 & 1;
                Composer composer13 = (Composer) composerScope13;
                if (composer13.shouldExecute(i13, changed13)) {
                    ActionSheet.text("为保持稳定连接，请允许本应用不受电池优化限制", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer13, 6, 0, 262142);
                } else {
                    composer13.skipToGroupEnd();
                }
                return unitValue;
            case 17:
                ComposerScope composerScope14 = (ComposerScope) obj;
                int flags14 = ((Integer) obj2).intValue();
                boolean changed14 = (flags14 & 3) != 2;
                int i14 = flags14 & 1;
                Composer composer14 = (Composer) composerScope14;
                if (composer14.shouldExecute(i14, changed14)) {
                    ActionSheet.text("是否分享崩溃诊断（可拒）", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer14, 6, 0, 262142);
                } else {
                    composer14.skipToGroupEnd();
                }
                return unitValue;
            case 18:
                ComposerScope composerScope15 = (ComposerScope) obj;
                int flags15 = ((Integer) obj2).intValue();
                boolean changed15 = (flags15 & 3) != 2;
                int i15 = flags15 & 1;
                Composer composer15 = (Composer) composerScope15;
                if (composer15.shouldExecute(i15, changed15)) {
                    ActionSheet.text("开启前不会上传诊断信息", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer15, 6, 0, 262142);
                } else {
                    composer15.skipToGroupEnd();
                }
                return unitValue;
            case 19:
                ComposerScope composerScope16 = (ComposerScope) obj;
                int flags16 = ((Integer) obj2).intValue();
                boolean changed16 = (flags16 & 3) != 2;
                int i16 = flags16 & 1;
                Composer composer16 = (Composer) composerScope16;
                if (composer16.shouldExecute(i16, changed16)) {
                    ActionSheet.text("删除本机数据", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer16, 6, 0, 262142);
                } else {
                    composer16.skipToGroupEnd();
                }
                return unitValue;
            case 20:
                ComposerScope composerScope17 = (ComposerScope) obj;
                int flags17 = ((Integer) obj2).intValue();
                boolean changed17 = (flags17 & 3) != 2;
                int i17 = flags17 & 1;
                Composer composer17 = (Composer) composerScope17;
                if (composer17.shouldExecute(i17, changed17)) {
                    ActionSheet.text("清除全部配置？", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer17, 6, 0, 262142);
                } else {
                    composer17.skipToGroupEnd();
                }
                return unitValue;
            // Variants 21 and 22 are empty bodies, like 4 and 5.
            case 21:
                ComposerScope composerScope18 = (ComposerScope) obj;
                int flags18 = ((Integer) obj2).intValue();
                boolean changed18 = (flags18 & 3) != 2;
                int i18 = flags18 & 1;
                Composer composer18 = (Composer) composerScope18;
                if (!composer18.shouldExecute(i18, changed18)) {
                    composer18.skipToGroupEnd();
                }
                return unitValue;
            case 22:
                ComposerScope composerScope19 = (ComposerScope) obj;
                int flags19 = ((Integer) obj2).intValue();
                boolean changed19 = (flags19 & 3) != 2;
                int i19 = flags19 & 1;
                Composer composer19 = (Composer) composerScope19;
                if (!composer19.shouldExecute(i19, changed19)) {
                    composer19.skipToGroupEnd();
                }
                return unitValue;
            // Variants 23 to 26 take a LayoutHolder that must be a NodeChain; variant 23 installs
            // the new modifier on it.
            case 23:
                LayoutHolder layoutHolder = (LayoutHolder) obj;
                Modifier modifier = (Modifier) obj2;
                ((NodeChain) layoutHolder).setModifier(modifier);
                return unitValue;
            // Variant 24 stores the density object, which must be a LocalValueMap, and reads three
            // values from it: bounds, provider and size. Bounds and size are always written
            // through their setters. The provider is compared by reference, and only a different
            // one triggers the invalidation below.
            case 24:
                LayoutHolder layoutHolder2 = (LayoutHolder) obj;
                Density density = (Density) obj2;
                NodeChain nodeChain = (NodeChain) layoutHolder2;
                nodeChain.density = density;
                NodeCoordinator nodeCoordinator = nodeChain.nodes;
                nodeChain.setBoundsElement((BoundsElement) ListKt.read((LocalValueMap) density, LocalErrors.bounds));
                ProviderElement providerElement = (ProviderElement) ListKt.read((LocalValueMap) density, LocalErrors.provider);
                if (nodeChain.providerElement != providerElement) {
                    nodeChain.providerElement = providerElement;
                    // A provider change makes measurement stale. Remeasure is requested from the
                    // parent, or, for a root chain with an owner, the owning HostActivity is
                    // invalidated. Layers are then invalidated and every node in the chain gets
                    // onProviderChanged.
                    nodeChain.invalidateMeasurement();
                    NodeChain parent = nodeChain.getParent();
                    if (parent != null) {
                        parent.requestRemeasure();
                    } else {
                        OwnerView ownerView = nodeChain.owner;
                        if (ownerView != null) {
                            ((HostActivity) ownerView).invalidate();
                        }
                    }
                    nodeChain.invalidateLayers();
                    for (LayoutNode2 layoutNode2 = nodeCoordinator.head; layoutNode2 != null; layoutNode2 = layoutNode2.next) {
                        layoutNode2.onProviderChanged();
                    }
                }
                nodeChain.setSizeValue((SizeValue) ListKt.read((LocalValueMap) density, LocalErrors.size));
                LayoutNode2 head = nodeCoordinator.head;
                // walk the chain while some node below still carries the 0x8000 kind bit
                if ((head.aggregateKinds & 32768) != 0) {
                    for (; head != null; head = head.next) {
                        // Each matching node starts a depth-first walk over itself and its
                        // delegates. nodeList is used as a stack only when a node has more than
                        // one matching delegate.
                        if ((head.kinds & 32768) != 0) {
                            LayoutNode2 current = head;
                            NodeList nodeList = null;
                            while (current != null) {
                                // The target of a layout modifier node is refreshed at once if it
                                // is attached; otherwise only its updatePending flag is set.
                                if (current instanceof LayoutModifierNode) {
                                    LayoutNode2 target = ((LayoutNode2) (LayoutModifierNode) current).node;
                                    if (target.attached) {
                                        LayoutUtils.refresh(target);
                                    } else {
                                        target.updatePending = true;
                                    }
                                } else if ((current.kinds & 32768) != 0 && current instanceof DelegatingNode) {
                                    LayoutNode2 delegate = ((DelegatingNode) current).delegate;
                                    int count = 0;
                                    for (; delegate != null; delegate = delegate.next) {
                                        if ((delegate.kinds & 32768) != 0) {
                                            // The first matching delegate becomes the next node to
                                            // visit. From the second match on, the held node and
                                            // each further match are pushed. With delegates d1, d2
                                            // and d3 all matching, the stack ends as d1, d2, d3
                                            // and current is null.
                                            if (++count == 1) {
                                                current = delegate;
                                            } else {
                                                if (nodeList == null) {
                                                    nodeList = new NodeList(new LayoutNode2[16]);
                                                }
                                                if (current != null) {
                                                    nodeList.add(current);
                                                    current = null;
                                                }
                                                nodeList.add(delegate);
                                            }
                                        }
                                    }
                                    // Exactly one match skips the pop and visits that delegate
                                    // next. Zero or several matches fall through to pop the next
                                    // node from the stack, and the walk ends when pop returns
                                    // null.
                                    if (count == 1) {
                                        continue;
                                    }
                                }
                                current = DnsCache.pop(nodeList);
                            }
                        }
                        // Once the head's aggregate bits no longer include the bit, no later node
                        // needs visiting, so the case returns early.
                        if ((head.aggregateKinds & 32768) == 0) {
                            return unitValue;
                        }
                    }
                }
                return unitValue;
            case 25:
                LayoutHolder layoutHolder3 = (LayoutHolder) obj;
                NodeElement nodeElement = (NodeElement) obj2;
                ((NodeChain) layoutHolder3).setNodeElement(nodeElement);
                return unitValue;
            // Variant 26 only null-checks both arguments through getClass() and changes nothing.
            case 26:
                LayoutHolder layoutHolder4 = (LayoutHolder) obj;
                ((Integer) obj2).getClass();
                ((NodeChain) layoutHolder4).getClass();
                return unitValue;
            // Variant 27 adds one context element to an accumulated context. The element's key is
            // removed first so the element appears only once; if nothing remains, the element
            // alone is returned.
            case 27:
                CancelHandle cancelHandle = (CancelHandle) obj;
                ContextElement contextElement2 = (ContextElement) obj2;
                CancelHandle result = contextElement2;
                cancelHandle.getClass();
                result.getClass();
                CancelHandle remaining = cancelHandle.minusKey(contextElement2.getKey());
                EmptyContext emptyContext = EmptyContext.INSTANCE;
                if (remaining != emptyContext) {
                    InterfaceIndexes interfaceIndexes = InterfaceIndexes.KEY;
                    ElementKey elementKey = (ElementKey) remaining.get(interfaceIndexes);
                    // When the remaining context holds an element under InterfaceIndexes.KEY, that
                    // element is pulled out and becomes the outermost CombinedContext around the
                    // new element and the rest. For example, remaining {K, X} plus E gives
                    // Combined(K, Combined(E, X)).
                    if (elementKey == null) {
                        result = new CombinedContext(contextElement2, remaining);
                    } else {
                        CancelHandle rest = remaining.minusKey(interfaceIndexes);
                        if (rest == emptyContext) {
                            result = new CombinedContext(elementKey, result);
                        } else {
                            result = new CombinedContext(elementKey, new CombinedContext(contextElement2, rest));
                        }
                    }
                }
                return result;
            // Variant 28 returns the first argument re-boxed as a Boolean and ignores the second.
            case 28:
                return Boolean.valueOf(((Boolean) obj).booleanValue());
            // Any other variant delegates to the accumulated context's combine with the element.
            default:
                CancelHandle cancelHandle2 = (CancelHandle) obj;
                ContextElement contextElement3 = (ContextElement) obj2;
                return cancelHandle2.combine(contextElement3);
        }
    }
}
