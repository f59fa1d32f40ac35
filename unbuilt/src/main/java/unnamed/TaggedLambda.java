/*
 * Holds a one-byte selector and one captured object, and invoke uses the selector to run one of
 * thirty bodies: cases 0 through 28 plus a default. Each body casts the payload and the argument
 * to the types it needs, so a kind paired with the wrong payload type fails only with a
 * ClassCastException when invoke runs. The bodies cover drag and scroll accounting, copying
 * graphics-layer properties onto a node with change bits, recomposer shutdown, and a
 * connection-healing step that may rewrite the stored profile and the UI state. Case 27 takes
 * another TaggedLambda as its payload and calls it, so instances can chain.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.autofill.AutofillValue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import kotlinx.serialization.descriptors.SerialDescriptor;

import lol.siag.link.MainActivity;
import lol.siag.link.core.profile.StoredProfile;
import lol.siag.link.ui.SiagViewModel;

/** One class for many small lambdas; {@code kind} selects the body that runs. */
public final class TaggedLambda implements Continuation2 {
    /**
     * Chooses the switch branch in invoke. Any value outside 0 to 28 falls through to the default
     * autofill-toggle body.
     */
    public final byte kind;
    /**
     * Captured object whose expected type depends on kind; the argument of invoke supplies the
     * other input.
     */
    public final Object payload;

    /**
     * Takes the payload first and the kind second.
     */
    public TaggedLambda(Object payload, byte kind) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Each branch casts c to its own expected type, so the argument must match the kind. Branches
     * that only cause effects return Unit.INSTANCE, predicate and scroll branches return a boxed
     * Boolean or Float, and kinds 20 and 27 can return null.
     */
    @Override
    public final Object invoke(Object c) {
        switch (kind) {
            // The event is cast but plays no part in the result; the gesture state is wrapped in a
            // new delegate tagged 8.
            case 0: {
                GestureState gestureState = (GestureState) payload;
                EventArg event = (EventArg) c;
                return new StateFlowDelegate(gestureState, (byte) 8);
            }
            // Returns the captured value unchanged, whatever the argument is.
            case 1: {
                return payload;
            }
            case 2: {
                DragState dragState = (DragState) payload;
                float consumed = 0.0f;
                // The incoming value is negated here and negated again at the return, so
                // consumption is worked out in the drag state's own direction and reported back in
                // the caller's.
                float delta = -((Float) c);
                // A move goes ahead only if the state allows motion in delta's direction; a zero
                // delta passes both tests. A refused move leaves consumed at 0 and the state
                // untouched.
                if ((!(delta < 0.0f) || dragState.canMoveBackward()) && (!(delta > 0.0f) || dragState.canMoveForward())) {
                    // On entry the pending scroll must be within half a pixel of zero; a larger
                    // value is passed to the precondition helper before the drag continues.
                    if (!(Math.abs(dragState.pendingScroll) <= 0.5f)) {
                        Preconditions2.checkArgument("entered drag with non-zero pending scroll");
                    }
                    dragState.dragging = true;
                    dragState.pendingScroll += delta;
                    // Deltas build up in pendingScroll, and the anchor is looked up only once the
                    // total passes half a pixel. For example, 0.2 then 0.2 are only stored, and a
                    // third 0.2 (total 0.6) triggers the step below.
                    if (Math.abs(dragState.pendingScroll) > 0.5f) {
                        float scroll = dragState.pendingScroll;
                        // Rounding gives the whole step to look up: a pending value of 0.6
                        // searches with 1, and -1.7 searches with -2.
                        int roundedScroll = Math.round(scroll);
                        Config next = null;
                        // The candidate comes from the config currently in the flow, and the
                        // direction flag is inverted when the state is reversed. If an anchor
                        // exists, the candidate is accepted only when that anchor also finds a
                        // neighbour at the same step, and the anchor moves to that neighbour.
                        Config candidate = ((Config) dragState.configFlow.getValue()).findNear(roundedScroll, !dragState.reversed);
                        if (candidate != null) {
                            Config currentAnchor = dragState.anchor;
                            if (currentAnchor != null) {
                                Config anchorNext = currentAnchor.findNear(roundedScroll, true);
                                if (anchorNext != null) {
                                    dragState.anchor = anchorNext;
                                    next = candidate;
                                }
                            } else {
                                next = candidate;
                            }
                        }
                        if (next != null) {
                            // applyScroll gets scroll minus the current pendingScroll. That is
                            // zero unless setAnchor or the flow emission just before it changed
                            // the pending value.
                            dragState.setAnchor(next, dragState.reversed, true);
                            dragState.stateFlow.setValue(Unit.INSTANCE);
                            dragState.applyScroll(scroll - dragState.pendingScroll, next);
                        } else {
                            // With no usable neighbour, any running fling job is cancelled and the
                            // scroll is applied against the current anchor instead.
                            NodeChain flingJob = dragState.flingJob;
                            if (flingJob != null) {
                                flingJob.cancel();
                            }
                            dragState.applyScroll(scroll - dragState.pendingScroll, dragState.currentAnchor());
                        }
                    }
                    // If more than half a pixel is still pending after the move attempt, that
                    // remainder is cut from the reported consumption and cleared. For example, a
                    // delta of 3.0 with 0.8 left over reports 2.2 consumed.
                    if (!(Math.abs(dragState.pendingScroll) <= 0.5f)) {
                        delta -= dragState.pendingScroll;
                        dragState.pendingScroll = 0.0f;
                    }
                    consumed = delta;
                }
                return Float.valueOf(-consumed);
            }
            case 3: {
                Predicate predicate = (Predicate) payload;
                // A null predicate accepts every argument; otherwise its test decides.
                boolean test = predicate != null ? predicate.test(c) : true;
                return test;
            }
            case 4: {
                // Passes the string to the activity's static consume and returns that call's
                // result as it is.
                return MainActivity.consume((MainActivity) payload, (String) c);
            }
            case 5: {
                CompletableSink sink = (CompletableSink) payload;
                Throwable cause = (Throwable) c;
                sink.complete(null);
                return Unit.INSTANCE;
            }
            case 6: {
                ((Dispatcher2) payload).dispatch((Request) c);
                // Returns true once dispatch returns; a failure inside dispatch can reach the
                // caller only as an exception.
                return true;
            }
            case 7: {
                SerialDescriptor descriptor = (SerialDescriptor) payload;
                int index = (Integer) c;
                // Builds a debug line from the element's name and its descriptor's serial name.
                // For example, an element named id whose descriptor is named S gives "id: S".
                return descriptor.getElementName(index) + ": " + descriptor.getElementDescriptor(index).getSerialName();
            }
            case 8: {
                ((Receiver) payload).receive(c);
                return Unit.INSTANCE;
            }
            case 9: {
                RecomposerEffect recomposer = (RecomposerEffect) payload;
                Throwable cause = (Throwable) c;
                // Runs when the recomposer's effect job ends. The cause is wrapped in a
                // CancellationException so that cancelling the collector carries the original
                // failure.
                CancellationException cancellation = new CancellationException("Recomposer effect job completed");
                cancellation.initCause(cause);
                Object obj = recomposer.lock;
                // Under the recomposer lock there are two paths. With a live collector, the state
                // moves to ShuttingDown, the collector is cancelled, pending work is dropped and a
                // follow-up callback tagged 20 is queued. Without a collector, the failure is
                // recorded and the state moves straight to ShutDown.
                synchronized (obj) {
                    StateFlowCollector collector = recomposer.collector;
                    if (collector != null) {
                        StateFlowImpl state = recomposer.state;
                        // Calling getClass throws a NullPointerException here if state is null,
                        // before anything has been changed.
                        state.getClass();
                        state.updateState(null, RecomposerState.ShuttingDown);
                        collector.cancel(cancellation);
                        recomposer.pending = null;
                        collector.enqueue(new Callback(recomposer, cause, (byte) 20));
                    } else {
                        recomposer.failure = cancellation;
                        StateFlowImpl state = recomposer.state;
                        state.getClass();
                        state.updateState(null, RecomposerState.ShutDown);
                    }
                }
                return Unit.INSTANCE;
            }
            case 10: {
                ((Sink) payload).accept((Event2) c);
                return Unit.INSTANCE;
            }
            case 11: {
                CounterMap counterMap = (CounterMap) payload;
                String key = (String) c;
                Long l = (Long) counterMap.counts.get(key);
                // A key missing from the map counts as 0, so an unseen key prints as, for example,
                // "hits=0".
                long count = l != null ? l.longValue() : 0L;
                return key + "=" + count;
            }
            case 12: {
                // Same rule as kind 3, where a null predicate accepts everything. Here the
                // predicate is read from the handler on each call, so replacing it on the handler
                // takes effect at once.
                Predicate predicate = ((DragHandler) payload).predicate;
                boolean test = predicate != null ? predicate.test(c) : true;
                return test;
            }
            case 13: {
                ScrollAnimator animator = (ScrollAnimator) payload;
                float pendingX = (Float) c;
                Scrollable scrollable = animator.scrollable;
                // The target position is the current position plus the requested delta plus the
                // fraction carried over from the last call, clamped between 0 and the bounds' max.
                float scrollX = scrollable.getPosition() + pendingX + animator.remainder;
                float clamped = ImageUtils.coerceInFloat(scrollX, 0.0f, animator.bounds.max());
                // inBounds is false when clamping moved the target, and then only the clamped
                // distance is reported as consumed. For example, position 100, max 105, request 8
                // and remainder 0.3 give 108.3, clamped to 105, which moves 5, returns 5 and
                // leaves remainder 0.
                boolean inBounds = scrollX == clamped;
                scrollX = clamped - scrollable.getPosition();
                int dX = Math.round(scrollX);
                scrollable.setPosition(scrollable.getPosition() + dX);
                // The part lost to rounding is kept for the next call. For example, position 100,
                // request 2.6 and remainder 0.3 give 2.9, which moves 3, leaves remainder -0.1 and
                // returns 2.6.
                animator.remainder = scrollX - dX;
                if (!inBounds) {
                    return Float.valueOf(scrollX);
                }
                return Float.valueOf(pendingX);
            }
            case 14: {
                FlingCalculator calculator = (FlingCalculator) payload;
                Velocity velocity = (Velocity) c;
                // Runs the calculator on the velocity's packed long value, between the
                // calculator's source and target, and wraps the packed result in a new Velocity.
                long result = calculator.compute(calculator.source, velocity.value, calculator.target);
                return new Velocity(result);
            }
            case 15: {
                SelectionController controller = (SelectionController) payload;
                PointerEvent pointerEvent = (PointerEvent) c;
                long uptime = pointerEvent.uptime;
                SelectionState state = (SelectionState) controller.state;
                boolean handled = false;
                // Selection starts only when the state is active, its snapshot text is not empty
                // and a laid-out text layout exists. The pointer event is consumed only in that
                // case, so otherwise other handlers still receive it.
                if (state.isActive() && state.snapshot().value.text.length() != 0) {
                    TextLayout layout = state.layout;
                    if (layout != null && layout.layout() != null) {
                        controller.select(state.snapshot(), uptime, false, LockRegistry.selection);
                        handled = true;
                    }
                }
                if (handled) {
                    pointerEvent.consume();
                }
                return Unit.INSTANCE;
            }
            case 16: {
                SemanticsHolder holder = (SemanticsHolder) payload;
                // Applies the holder's keys to the given semantics node, reading them from the
                // holder on each call.
                SemanticsKeys.apply((SemanticsNode) c, holder.keys);
                return Unit.INSTANCE;
            }
            case 17: {
                FloatSupplier supplier = (FloatSupplier) payload;
                List list = (List) c;
                // Appends the supplier's current value and returns true; the cast fails if the
                // supplier yields something other than a Float.
                list.add((Float) supplier.invoke());
                return true;
            }
            case 18: {
                Action action = (Action) payload;
                // Calling getClass throws a NullPointerException for a null argument before the
                // action runs; the argument is not passed to the action.
                c.getClass();
                return action.invoke();
            }
            case 19: {
                DrawModifierData data = (DrawModifierData) payload;
                DrawModifierNode node = (DrawModifierNode) c;
                float density = data.density;
                // Shadow elevation is the node's density value times the stored factor: for
                // example, 2.0 times 4.0 gives 8.0.
                node.setShadowElevation(node.density.value() * density);
                node.setTint(data.elevation);
                boolean clip = data.clip;
                if (node.clip != clip) {
                    // A clip change raises bit 16384 in changedFlags, the same bit kind 21 uses
                    // for clip.
                    node.changedFlags |= 16384;
                    node.clip = clip;
                }
                node.setShape(data.shape);
                node.setRenderEffect(data.renderEffect);
                return Unit.INSTANCE;
            }
            case 20: {
                SiagViewModel model = (SiagViewModel) payload;
                // The argument is the heal attempt number. An attempt of zero or less always
                // heals, so the hard-lock preference matters only from attempt 1 on.
                int attempt = (Integer) c;
                ViewState viewState = (ViewState) model.uiState.getValue();
                Iterable nodes = viewState.nodes;
                // Builds one option per node entry, in list order, with a label derived from the
                // entry's name.
                ArrayList options = new ArrayList(CollectionUtils.withCapacity(nodes, 10));
                for (NodeEntry node : (Iterable<NodeEntry>) nodes) {
                    String name = node.name;
                    options.add(new NodeOption(name, NodeLabels.labelFor(name)));
                }
                String tag = viewState.routedTag;
                // Uses the selected tag when the routed tag is blank, and an empty string when no
                // tag is selected either.
                if (TextKt.isBlank(tag)) {
                    String selected = viewState.selectedTag;
                    tag = selected == null ? "" : selected;
                }
                boolean hardLock = model.prefsStore.prefs.getBoolean("hard_lock", false);
                LinkResult result;
                // Results are chosen in order: a non-positive attempt heals, then hard lock
                // blocks, then attempt 1 with a non-null route switches nodes. Anything else is an
                // error, so attempt 2 with no lock gives an error even when a route exists.
                if (attempt <= 0) {
                    result = new HealingResult();
                } else if (hardLock) {
                    result = new LockedResult();
                } else {
                    String route = RouteSelector.select(tag, options);
                    if (attempt == 1 && route != null) {
                        result = new SwitchResult(route);
                    } else {
                        // The first detail message is used when the options are non-empty and are
                        // not exactly one option named after the current tag. An empty list, or
                        // that single matching option, gets the second message.
                        String detail = !options.isEmpty() && (options.size() != 1 || !Equality.equal(((NodeOption) ListUtils.first(options)).name, tag))
                                ? "当前线路不可用"
                                : "暂无可用节点，请稍后重试";
                        result = new ErrorResult("暂时无法连接，请稍后重试\n".concat(detail));
                    }
                }
                boolean switching = result instanceof SwitchResult;
                if (switching) {
                    SwitchResult switchResult = (SwitchResult) result;
                    // Under the shared lock, the stored profile is copied with the new node and a
                    // status string, saved, then persisted with the nodes parsed from its
                    // subscription body. The save and the persist therefore happen in one critical
                    // section.
                    synchronized (LockRegistry.lock) {
                        StoredProfile storedProfile = StoredProfile.copyWith(model.profileStore.load(), null, null, 0L, null, null, null, null, switchResult.node, switchResult.node, "unreachable", 130175);
                        model.profileStore.save(storedProfile);
                        ProfileStore2.persist(model.context, storedProfile, SiagViewModel.parseNodes(storedProfile.subscriptionBody));
                    }
                    // This runs outside the profile lock. The compare-and-set loop below re-reads
                    // the latest state on each try, so a concurrent change is carried forward
                    // rather than overwritten.
                    StateFlowImpl uiState = model.uiState;
                    Object current;
                    // Retry until the state update is applied without a concurrent change.
                    do {
                        current = uiState.getValue();
                    } while (!uiState.compareAndSet(current, ViewState.copy((ViewState) current, null, null, null, null,
                            switchResult.node, switchResult.node, "unreachable", null, null, false, null, null, null, 0L,
                            null, null, null, false, null, false, null, null, null, false, null, null, null, false, null,
                            false, false, false, false, false, false, null, null, null, null, null, false, false, false,
                            false, null, false, false, false, false, null, null, false, false, 0L, 0L, false, null, false,
                            false, false, -225, -1, 127)));
                }
                DiagnosticLog diagLog = model.diagLog;
                // Each outcome maps to one diagnostic message, logged with the current wall-clock
                // time; an error result logs its own message text.
                long now = System.currentTimeMillis();
                String message;
                if (result instanceof HealingResult) {
                    message = "正在修复连接…\n当前线路异常，正在处理…";
                } else if (switching) {
                    message = "正在切换线路…\n线路不可用，正在切换节点…";
                } else if (result instanceof ErrorResult) {
                    message = ((ErrorResult) result).message;
                } else {
                    // A result of any other type is passed to the error reporter, and the method
                    // returns null without logging.
                    if (!(result instanceof LockedResult)) {
                        ErrorReporter.report();
                        return null;
                    }
                    message = "已锁定的节点不可用，请解锁后更换";
                }
                diagLog.log(message, now);
                // Also writes the result's action name to the Android info log before returning
                // the result.
                Log.i("siag", "heal step=".concat(result.getActionName()));
                return result;
            }
            case 21: {
                DrawModifierSnapshot snapshot = (DrawModifierSnapshot) payload;
                DrawModifierNode node = (DrawModifierNode) c;
                // Each layer property is copied from the snapshot only when it differs from the
                // node's value, and each change sets its own bit in changedFlags. For example, a
                // new alpha with unchanged scale and translation adds only bit 4.
                if (node.scaleX != snapshot.scaleX) {
                    node.changedFlags |= 1;
                    node.scaleX = snapshot.scaleX;
                }
                if (node.scaleY != snapshot.scaleY) {
                    node.changedFlags |= 2;
                    node.scaleY = snapshot.scaleY;
                }
                if (node.alpha != snapshot.alpha) {
                    node.changedFlags |= 4;
                    node.alpha = snapshot.alpha;
                }
                if (node.translationX != snapshot.translationX) {
                    node.changedFlags |= 8;
                    node.translationX = snapshot.translationX;
                }
                if (node.translationY != snapshot.translationY) {
                    node.changedFlags |= 16;
                    node.translationY = snapshot.translationY;
                }
                // Shadow elevation, tint, shape and render effect go through setters instead of
                // the inline compare-and-flag pattern.
                node.setShadowElevation(snapshot.shadowElevation);
                if (node.rotationX != snapshot.rotationX) {
                    node.changedFlags |= 256;
                    node.rotationX = snapshot.rotationX;
                }
                if (node.rotationY != snapshot.rotationY) {
                    node.changedFlags |= 512;
                    node.rotationY = snapshot.rotationY;
                }
                if (node.rotationZ != snapshot.rotationZ) {
                    node.changedFlags |= 1024;
                    node.rotationZ = snapshot.rotationZ;
                }
                if (node.cameraDistance != snapshot.cameraDistance) {
                    node.changedFlags |= 2048;
                    node.cameraDistance = snapshot.cameraDistance;
                }
                long transformOrigin = snapshot.transformOrigin;
                long value = node.transformOrigin;
                // The transform origin is a packed long and is compared as one whole value.
                if (value != transformOrigin) {
                    node.changedFlags |= 4096;
                    node.transformOrigin = transformOrigin;
                }
                node.setTint(snapshot.color);
                boolean clip = snapshot.clip;
                if (node.clip != clip) {
                    node.changedFlags |= 16384;
                    node.clip = clip;
                }
                node.setShape(snapshot.shape);
                node.setRenderEffect(snapshot.renderEffect);
                int ambientShadowColor = snapshot.ambientShadowColor;
                if (node.ambientShadowColor != ambientShadowColor) {
                    node.changedFlags |= 32768;
                    node.ambientShadowColor = ambientShadowColor;
                }
                int spotShadowColor = snapshot.spotShadowColor;
                if (node.spotShadowColor != spotShadowColor) {
                    node.changedFlags |= 524288;
                    node.spotShadowColor = spotShadowColor;
                }
                Brush brush = snapshot.brush;
                // Brush and color filter are objects, so they are compared with the equality
                // helper, and their changes set bits 262144 and 1048576.
                if (!Equality.equal(node.brush, brush)) {
                    node.changedFlags |= 262144;
                    node.brush = brush;
                }
                ColorFilter colorFilter = snapshot.colorFilter;
                if (!Equality.equal(node.colorFilter, colorFilter)) {
                    node.changedFlags |= 1048576;
                    node.colorFilter = colorFilter;
                }
                return Unit.INSTANCE;
            }
            case 22: {
                SubscriptionManager manager = (SubscriptionManager) payload;
                Scope scope = manager.scope;
                // Calling getClass throws a NullPointerException if the manager has no scope.
                scope.getClass();
                if (!Equality.equal(manager.scope, scope)) {
                    Checks.fail("Requested a SingleSubscriptionSnapshotFlowManager to manage multiple subscriptions");
                }
                ObjectSet sharedState = manager.workingWatchSet;
                Object singleState = manager.workingSoleWatchedObject;
                // Records each object read under the subscription. The first read stays in a
                // single field; a second read moves both into a new set and clears the field;
                // later reads are added to that set. The one-object case never allocates a set.
                if (sharedState == null) {
                    if (singleState == null) {
                        manager.workingSoleWatchedObject = c;
                    } else {
                        ObjectSet empty = EmptySet.INSTANCE;
                        ObjectSet watchSet = new ObjectSet();
                        watchSet.add(singleState);
                        watchSet.add(c);
                        manager.workingWatchSet = watchSet;
                        manager.workingSoleWatchedObject = null;
                    }
                } else {
                    // In set mode the single field must be null; a non-null value is passed to
                    // Checks.fail before the add.
                    if (singleState != null) {
                        Checks.fail("workingSoleWatchedObject must be null when workingWatchSet is non-null");
                    }
                    sharedState.add(c);
                }
                return Unit.INSTANCE;
            }
            case 23: {
                WatchState watchState = (WatchState) payload;
                Object obj = watchState.lock;
                // Under the watch-state lock, the argument is recorded against the node's watched
                // object. On first use a WatchSet is created and registered in the owner map, so
                // later calls reuse it.
                synchronized (obj) {
                    WatchNode watchNode = watchState.node;
                    // Both getClass calls throw a NullPointerException if there is no current node
                    // or watched object, before anything is created.
                    watchNode.getClass();
                    Object watched = watchNode.watched;
                    watched.getClass();
                    int index = watchNode.index;
                    WatchSet set = watchNode.set;
                    if (set == null) {
                        set = new WatchSet();
                        watchNode.set = set;
                        watchNode.owner.put(watched, set);
                    }
                    watchNode.attach(c, index, watched, set);
                }
                return Unit.INSTANCE;
            }
            case 24: {
                Mutator mutator = (Mutator) payload;
                PooledStore converter = Lists.converter;
                Pair pair = (Pair) c;
                // Reads the pair's first value and converts its second through the shared
                // converter's second function, then passes both to the mutator.
                Object value = pair.first.getValue();
                Object apply = ((Continuation2) converter.second).invoke(pair.second);
                mutator.update(value, apply);
                return Unit.INSTANCE;
            }
            case 25: {
                Drawable drawable = (Drawable) payload;
                LayoutScope scope = (LayoutScope) c;
                CanvasDrawScope canvasDrawScope = scope.drawContext().canvas();
                // The scope's size packs one float dimension's bits in the high 32 bits and the
                // other in the low 32. Each is decoded and truncated to an int for the bounds, so
                // 100.7 by 50.2 gives bounds 0, 0, 100, 50.
                drawable.setBounds(0, 0, (int) Float.intBitsToFloat((int) (scope.size() >> 32)), (int) Float.intBitsToFloat((int) (scope.size() & 0xFFFFFFFFL)));
                drawable.draw(CanvasConverter.toAndroid(canvasDrawScope));
                return Unit.INSTANCE;
            }
            case 26: {
                BufferPair buffers = (BufferPair) payload;
                ((Continuation2) c).invoke(buffers);
                return Unit.INSTANCE;
            }
            case 27: {
                // The payload is another TaggedLambda, which receives the node's menu data. Only a
                // TextContextMenuNode is accepted, giving TRUE; any other node is reported with a
                // warning and yields null.
                TaggedLambda callback = (TaggedLambda) payload;
                Node node = (Node) c;
                Object result = null;
                if (node instanceof TextContextMenuNode) {
                    callback.invoke(((TextContextMenuNode) node).data);
                    result = Boolean.TRUE;
                } else {
                    ErrorReporter.warn("TextContextMenuDataNode.TraverseKey key must only be attached to instances of TextContextMenuDataNode.");
                }
                return result;
            }
            case 28: {
                // Moves the lower offset by the argument, clamped so the sum stays between 0 and
                // the upper value, and returns the amount actually applied. With lower 8 and upper
                // 10, an argument of 5 becomes 2, leaving lower at 10, and -12 becomes -8, leaving
                // lower at 0.
                DragBounds bounds = (DragBounds) payload;
                float at = (Float) c;
                Offsetable offsetable = bounds.lower;
                float hit = offsetable.value() + at;
                Offsetable offsetable2 = bounds.upper;
                if (hit > offsetable2.value()) {
                    at = offsetable2.value() - offsetable.value();
                } else if (hit < 0.0f) {
                    at = -offsetable.value();
                }
                offsetable.setValue(offsetable.value() + at);
                return Float.valueOf(at);
            }
            default: {
                // Every kind not listed above ends up here. Only a toggle autofill value is
                // applied, as the On or Off toggle state; any other value leaves the node
                // unchanged and returns false.
                SemanticsNode semantics = (SemanticsNode) payload;
                AutofillData autofillData = (AutofillData) c;
                AutofillValue autofillValue = autofillData.value;
                Boolean toggled = null;
                if (autofillValue.isToggle()) {
                    toggled = autofillValue.getToggleValue();
                }
                boolean applied = false;
                if (toggled != null) {
                    ToggleState state = toggled.booleanValue() ? ToggleState.On : ToggleState.Off;
                    semantics.set(SemanticsPropertyKeys.toggleState, state);
                    applied = true;
                }
                return applied;
            }
        }
    }

    /**
     * Builds the same instance as the payload-and-kind constructor; the middle argument is not
     * kept.
     */
    public TaggedLambda(Object payload, Object ignored, byte kind) {
        this.kind = kind;
        this.payload = payload;
    }
}
