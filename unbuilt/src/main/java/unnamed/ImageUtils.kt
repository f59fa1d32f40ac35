/*
 * Gathers unrelated static helpers in one companion object. They cover JSON error messages and
 * abbreviation, bounded system-property reads, little-endian and zlib byte I/O, and float and int
 * pairs packed into a Long. They also cover text layout hit tests and ranges, path and ellipse hit
 * tests, constraint rewriting, and composer-driven UI functions that record groups, remembered
 * values and restart blocks. Most helpers are pure and stand alone. The composer functions must
 * keep their start and end calls paired and read remembered slots in the same order on every run.
 * The pointer helpers suspend until gesture input arrives.
 */
package unnamed

import android.content.Context
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.view.KeyEvent
import android.view.View
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.time.Instant
import java.util.regex.Matcher
import java.util.zip.DataFormatException
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import java.util.zip.Inflater
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

abstract class CommonUtils {

    open fun refresh() {}

    companion object {

        /**
         * Returns the parent data only when it is a WeightData, and null otherwise.
         */
        @JvmStatic
        fun castNode(measurable: ParentDataHolder): WeightData? {
            val data = measurable.parentData
            if (data is WeightData) {
                return data
            }
            return null
        }

        /**
         * The CLOSED symbol is passed to Errors.raiseError. Any other value, null included, is
         * cast to ListSegment.
         */
        @JvmStatic
        fun toSegment(value: Any?): ListSegment? {
            if (value !== SharedSymbols.CLOSED) {
                return value as ListSegment?
            }
            Errors.raiseError("Does not contain segment")
            return null
        }

        @JvmStatic
        fun getValueOrZero(data: WeightData?): Float {
            if (data != null) {
                return data.weight
            }
            return 0.0f
        }

        /**
         * The position passed is one before currentPosition, so it points at the comma itself. The
         * throw after fail means this function never returns normally.
         */
        @JvmStatic
        fun throwTrailingComma(lexer: JsonReader, entity: String) {
            val message = "Trailing comma before the end of JSON " + entity
            lexer.fail(
                lexer.currentPosition - 1, message,
                "Trailing commas are non-complaint JSON and not allowed by default. Use 'allowTrailingComma = true' in 'Json {}' builder to support them."
            )
            throw NullPointerException()
        }

        @JvmStatic
        fun flushWriter(node: InvalidatableNode) {
            // Invalidates the layout node that owns the given node.
            NodeOps.requireLayoutNode(node).invalidate()
        }

        @JvmStatic
        fun hasFlagSet(node: SemanticsItem): Boolean {
            val config = node.config
            val key = SemanticsKeys.flagKey
            // Tests only that the flag key is present in the config, not what value it holds.
            return config.props.contains(key)
        }

        /**
         * Inside a line, the offset is a boundary when its bidi run direction differs from the
         * previous character's. At a line start or end, it is a boundary when the run direction
         * differs from the paragraph direction.
         */
        @JvmStatic
        fun isBoundaryAt(layout: TextLayout, offset: Int): Boolean {
            val paragraphs = layout.paragraphs
            val line = paragraphs.getLineForOffset(offset)
            return if (offset != layout.getLineStart(line) && offset != paragraphs.getLineEnd(line, false)) {
                layout.getBidiRunDirection(offset) !== layout.getBidiRunDirection(offset - 1)
            } else {
                layout.getParagraphDirection(offset) !== layout.getBidiRunDirection(offset)
            }
        }

        @JvmStatic
        fun isSentinel(value: Any?): Boolean {
            // Compares by identity with the shared CLOSED symbol.
            return value === SharedSymbols.CLOSED
        }

        @JvmStatic
        fun isIdentityMatrix(values: FloatArray): Boolean {
            // Arrays shorter than 16 values are never identity. Longer arrays are judged on their
            // first 16 values only: 1.0f at indices 0, 5, 10 and 15, and 0.0f everywhere else.
            if (values.size < 16) {
                return false
            }
            return values[0] == 1.0f && values[1] == 0.0f && values[2] == 0.0f && values[3] == 0.0f && values[4] == 0.0f && values[5] == 1.0f &&
                values[6] == 0.0f && values[7] == 0.0f && values[8] == 0.0f && values[9] == 0.0f && values[10] == 1.0f && values[11] == 0.0f &&
                values[12] == 0.0f && values[13] == 0.0f && values[14] == 0.0f && values[15] == 1.0f
        }

        // Intersects a tiny square around the point with the path.
        @JvmStatic
        fun pathContainsPoint(x: Float, y: Float, path: PathHolder): Boolean {
            // The square is 0.01 wide and centred on the point. For example, (10, 20) gives the
            // rect 9.995..10.005 by 19.995..20.005.
            val left = x - 0.005f
            val top = y - 0.005f
            val right = x + 0.005f
            val bottom = y + 0.005f
            val pointPath = PathPool.obtain()
            if (left.isNaN() || top.isNaN() || right.isNaN() || bottom.isNaN()) {
                PathPool.throwIllegalArgument("Invalid rectangle, make sure no value is NaN")
            }
            var rect = pointPath.rect
            if (rect == null) {
                rect = RectF()
                pointPath.rect = rect
            }
            rect.set(left, top, right, bottom)
            val target = pointPath.path
            target.addRect(pointPath.rect!!, Path.Direction.CCW)
            // The path op writes into a second pooled path. A non-empty result means the square
            // and the path overlap. Both pooled paths are recycled before the result is returned.
            val result = PathPool.obtain()
            result.op(path, pointPath, 1)
            val empty = result.path.isEmpty
            result.recycle()
            pointPath.recycle()
            return !empty
        }

        @JvmStatic
        fun isPunctuation(codePoint: Int): Boolean {
            // True only for code points whose general category is one of the seven values listed.
            val type = Character.getType(codePoint)
            return type == 23 || type == 20 || type == 22 || type == 30 || type == 29 || type == 24 || type == 21
        }

        @JvmStatic
        fun isWhitespaceChar(codePoint: Int): Boolean {
            // Extends Character.isWhitespace with code point 160.
            return Character.isWhitespace(codePoint) || codePoint == 160
        }

        @JvmStatic
        fun isSpaceSeparator(codePoint: Int): Boolean {
            // A whitespace code point counts as a space separator unless its category is 14 or 13
            // or it is code point 10.
            if (isWhitespaceChar(codePoint)) {
                val type = Character.getType(codePoint)
                if (type != 14 && type != 13 && codePoint != 10) {
                    return true
                }
            }
            return false
        }

        // Radii are packed as two float bit patterns in one long.
        @JvmStatic
        fun isInsideEllipse(x: Float, y: Float, centerX: Float, centerY: Float, radii: Long): Boolean {
            // The high 32 bits hold the x radius and the low 32 bits the y radius. For radii 2 and
            // 1, the point (1, 0) from the centre gives 0 + 1/4 = 0.25 ≤ 1, so it is inside, and
            // points on the edge count as inside.
            val dx = x - centerX
            val dy = y - centerY
            val radiusX = Float.fromBits((radii shr 32).toInt())
            val radiusY = Float.fromBits((radii and 0xffffffffL).toInt())
            return dy * dy / (radiusY * radiusY) + dx * dx / (radiusX * radiusX) <= 1.0f
        }

        @JvmStatic
        fun abbreviateAround(sequence: CharSequence, position: Int): CharSequence {
            // Sequences shorter than 200 come back unchanged. For length 250 and position 100, the
            // result is "....." + chars 70..129 + ".....". With position -1, it is "....." + the
            // last 60 characters.
            if (sequence.length >= 200) {
                val dots = "....."
                if (position != -1) {
                    val start = position - 30
                    val end = position + 30
                    // Each side gets dots only when that side was actually cut. The window is
                    // clamped to 0 and to the length.
                    val prefix = if (start <= 0) "" else "....."
                    val suffix = if (end >= sequence.length) "" else dots
                    val builder = StringBuilder(prefix)
                    val from = if (start < 0) 0 else start
                    val length = sequence.length
                    return builder.append(sequence.subSequence(from, if (end > length) length else end).toString()).append(suffix)
                        .toString()
                }
                val tail = sequence.length - 60
                if (tail > 0) {
                    return "....." + sequence.subSequence(tail, sequence.length).toString()
                }
            }
            return sequence
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readBytes(stream: InputStream, count: Int): ByteArray? {
            val bytes = ByteArray(count)
            var offset = 0
            while (offset < count) {
                val read = stream.read(bytes, offset, count - offset)
                if (read < 0) {
                    Errors.raiseError(TextConcat.concatInt(count, "Not enough bytes to read: "))
                    return null
                }
                offset += read
            }
            return bytes
        }

        @JvmStatic
        @Throws(IOException::class)
        fun inflate(stream: FileInputStream, compressedSize: Int, uncompressedSize: Int): ByteArray {
            val inflater = Inflater()
            val output = try {
                val bytes = ByteArray(uncompressedSize)
                val buffer = ByteArray(2048)
                var totalRead = 0
                var totalInflated = 0
                while (!inflater.finished() && !inflater.needsDictionary() && totalRead < compressedSize) {
                    val read = stream.read(buffer)
                    if (read < 0) {
                        val message = "Invalid zip data. Stream ended after " + totalRead + " bytes. Expected " + compressedSize + " bytes"
                        throw IllegalStateException(message)
                    }
                    inflater.setInput(buffer, 0, read)
                    // Only the space left in the output is offered, so inflate never writes past
                    // uncompressedSize.
                    val remaining = uncompressedSize - totalInflated
                    try {
                        totalInflated += inflater.inflate(bytes, totalInflated, remaining)
                        totalRead += read
                    } catch (e: DataFormatException) {
                        val message = e.message
                        throw IllegalStateException(message)
                    }
                }
                if (totalRead != compressedSize) {
                    val message = "Didn't read enough bytes during decompression. expected=" + compressedSize + " actual=" + totalRead
                    throw IllegalStateException(message)
                }
                if (!inflater.finished()) {
                    throw IllegalStateException("Inflater did not finish")
                }
                bytes
            } finally {
                inflater.end()
            }
            return output
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readLittleEndian(stream: InputStream, count: Int): Long {
            val bytes = readBytes(stream, count)
            var value = 0L
            for (index in 0 until count) {
                value += (bytes!![index].toLong() and 0xffL) shl (index * 8)
            }
            return value
        }

        @JvmStatic
        fun requireView(node: AttachableNode): View {
            if (!(node as ModifierNode).node.isAttached) {
                StateErrors.throwIllegalState("Cannot get View because the Modifier node is not currently attached.")
            }
            return OwnerOps.requireOwner(NodeOps.requireLayoutNode(node)) as View
        }

        /**
         * Wraps the flow in a mutable state seeded with initialValue and launches the sharing
         * block in a job on the scope's context. EAGERLY starts the job with DEFAULT and every
         * other policy starts it UNDISPATCHED. The returned ReadOnlyFlowState holds both the state
         * and the job.
         */
        @JvmStatic
        fun stateIn(flow: SourceFlow, scope: LaunchScope, started: StartPolicy, initialValue: Float?): ReadOnlyFlowState {
            val config = SharingConfig(flow, SharingDefaults.options, 0.toByte())
            val state = AppOps.mutableStateOf(initialValue)
            val context = config.context as CoroutineContext
            val upstream = config.upstream as UpstreamSource
            val start: StartMode
            if (started == StartPolicies.EAGERLY) {
                start = StartMode.DEFAULT
            } else {
                start = StartMode.UNDISPATCHED
            }
            val block = SharingLambda(started, upstream, state, initialValue, null, 1.toByte())
            val jobContext = ContextOps.newContext(scope, context)
            val job: StandaloneJob
            if (start == StartMode.LAZY) {
                job = LazyJob(jobContext, block)
            } else {
                job = StandaloneJob(jobContext, true)
            }
            job.start(start, job, block)
            return ReadOnlyFlowState(state, job)
        }

        @JvmStatic
        fun toProgression(range: IntSpan): SteppedSpan {
            val first = range.first
            val last = range.last
            val step = if (range.step > 0) 2 else -2
            return SteppedSpan(first, last, step)
        }

        /**
         * A missing property returns the default, and so does one that a SecurityException blocks.
         * Text that is not a Long, or a value outside minValue..maxValue, throws
         * IllegalStateException. For example, "5" with range 1..10 returns 5, and "0" throws.
         */
        @JvmStatic
        fun systemProp(name: String, defaultValue: Long, minValue: Long, maxValue: Long): Long {
            var value: String? = null
            try {
                value = System.getProperty(name)
            } catch (e: SecurityException) {
                // Properties that cannot be read fall back to the default.
            }
            if (value == null) {
                return defaultValue
            }
            val parsed = value.toLongOrNull()
                ?: throw IllegalStateException("System property '" + name + "' has unrecognized value '" + value + "'")
            if (minValue > parsed || parsed > maxValue) {
                throw IllegalStateException(
                    "System property '" + name + "' should be in range " + minValue + ".." + maxValue +
                        ", but is '" + parsed + "'"
                )
            }
            return parsed
        }

        @JvmStatic
        fun systemPropInt(defaultValue: Int, mask: Int, name: String): Int {
            return systemProp(name, defaultValue.toLong(), 1L, if ((mask and 8) != 0) Int.MAX_VALUE.toLong() else 2097150L).toInt()
        }

        @JvmStatic
        fun throwNonFiniteNumber(lexer: JsonReader, value: Number) {
            // The throw after failDefault means this function never returns normally.
            JsonReader.failDefault(
                lexer,
                "Unexpected special floating-point value " + value +
                    ". By default, non-finite floating point values are prohibited because they do not conform JSON specification",
                0, 2
            )
            throw NullPointerException()
        }

        @JvmStatic
        fun nonFiniteNumberException(value: Number, output: String): JsonEncodeError {
            return JsonEncodeError(
                "Unexpected special floating-point value " + value +
                    ". By default, non-finite floating point values are prohibited because they do not conform JSON specification. It is possible to deserialize them using 'JsonBuilder.allowSpecialFloatingPointValues = true'\nCurrent output: " +
                    abbreviateAround(output, -1)
            )
        }

        @JvmStatic
        fun toConstraints(constraints: Long): Long {
            return ConstraintFactory.create(
                ConstraintBits.minWidth(constraints), ConstraintBits.maxWidth(constraints),
                ConstraintBits.minHeight(constraints), ConstraintBits.maxHeight(constraints)
            )
        }

        @JvmStatic
        fun unexpectedTokenException(offset: Int, input: CharSequence, message: String): JsonDecodeError {
            val full = StringBuilder(message).append("\nJSON input: ").append(abbreviateAround(input, offset)).toString()
            return JsonDecodeError(if (offset >= 0) "Unexpected JSON token at offset " + offset + ": " + full else full)
        }

        @JvmStatic
        fun packPoint(point: PointF): Long {
            val x = point.x
            val y = point.y
            return (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
        }

        /**
         * Records a restart group. For each argument whose bits in changed are still zero, its
         * changed-or-unchanged state is compared against the slot table and recorded in dirty. The
         * body is skipped when nothing relevant changed. Otherwise a PinnableItem is remembered
         * per key and pinnedItems and given the current index, then provided as the pinnable local
         * around content. The restart block captures the same arguments so the group can rerun
         * alone.
         */
        @JvmStatic
        fun renderWithState(key: Any?, index: Int, pinnedItems: PinnedItemList, content: ComposableBlock, composer: ComposerApi, changed: Int) {
            val k = composer as RecordingComposer
            k.startRestartGroup(872548579)
            var dirty: Int
            if ((changed and 6) == 0) {
                dirty = (if (k.changedInstance(key)) 4 else 2) or changed
            } else {
                dirty = changed
            }
            if ((changed and 0x30) == 0) {
                dirty = dirty or (if (k.changedInt(index)) 32 else 16)
            }
            if ((changed and 0x180) == 0) {
                dirty = dirty or (if (k.changedInstance(pinnedItems)) 256 else 128)
            }
            if ((changed and 0xc00) == 0) {
                dirty = dirty or (if (k.changedInstance(content)) 2048 else 1024)
            }
            if (k.shouldExecute(dirty and 1, (dirty and 0x493) != 1170)) {
                val invalid = k.changed(key) or k.changed(pinnedItems)
                var cached = k.rememberedValue()
                val empty = ComposerDefaults.EMPTY_SLOT
                // A new item is made only when key or pinnedItems changed, or when the slot is
                // still empty. Otherwise the remembered item is reused.
                if (invalid || cached === empty) {
                    cached = PinnableItem(key, pinnedItems)
                    k.updateRememberedValue(cached)
                }
                val item = cached as PinnableItem
                item.index = index
                val parentState = item.parentState
                val local = PinnableLocals.localPinnable
                val parent = k.consume(local) as PinnableItem?
                val snapshot = NodeOps.currentSnapshot()
                val observer: ValueMapper?
                if (snapshot != null) {
                    observer = snapshot.readObserver
                } else {
                    observer = null
                }
                // The parent update runs with snapshot reads not observed, so writing parentState
                // does not make this group depend on it. exitNonObservable in finally restores the
                // previous observer.
                val previous = NodeOps.enterNonObservable(snapshot)
                try {
                    if (parent !== parentState.value as PinnableItem?) {
                        parentState.value = parent
                        // While this item is pinned, the pin moves with the parent: the old parent
                        // handle is released and the new parent is pinned and stored.
                        if (item.pinsCount > 0) {
                            val handle = item.parentHandle
                            if (handle != null) {
                                handle.release()
                            }
                            if (parent != null) {
                                parent.pin()
                            }
                            item.parentHandle = parent
                        }
                    }
                } finally {
                    NodeOps.exitNonObservable(snapshot, previous, observer)
                }
                val itemChanged = k.changed(item)
                var effect = k.rememberedValue()
                if (itemChanged || effect === empty) {
                    effect = PinDisposeLambda(item, 0.toByte())
                    k.updateRememberedValue(effect)
                }
                // The dispose effect is keyed on the item, so a new item gets a fresh effect.
                EffectOps.disposableEffect(item, effect as ValueMapper, k)
                EffectOps.provideLocal(local.provides(item), content, k, ((dirty shr 6) and 0x70) or 8)
            } else {
                k.skipToGroupEnd()
            }
            val scope = k.endRestartGroup()
            if (scope != null) {
                scope.updateBlock = PinnableRestartLambda(key, index, pinnedItems, content, changed)
            }
        }

        @JvmStatic
        fun intPairToFloatPair(value: Long): Long {
            val high = (value shr 32).toInt().toFloat().toRawBits().toLong()
            return ((value and 0xffffffffL).toInt().toFloat().toRawBits().toLong() and 0xffffffffL) or (high shl 32)
        }

        /**
         * Remembers a mutable holder state and a producer that reads it, then provides a
         * remembered controller and state holder as locals around a lambda that draws content with
         * the modifier.
         */
        @JvmStatic
        fun renderDefaultContent(modifier: UiModifier, content: ComposableBlock, composer: ComposerApi, changed: Int) {
            val k = composer as RecordingComposer
            k.startRestartGroup(790527681)
            var dirty: Int
            if ((changed and 6) == 0) {
                dirty = (if (k.changed(modifier)) 4 else 2) or changed
            } else {
                dirty = changed
            }
            if ((changed and 0x30) == 0) {
                dirty = dirty or (if (k.changedInstance(content)) 32 else 16)
            }
            if (k.shouldExecute(dirty and 1, (dirty and 0x13) != 18)) {
                var cached = k.rememberedValue()
                val empty = ComposerDefaults.EMPTY_SLOT
                // Only filled while the slot is empty, so the same holder state lives across
                // recompositions.
                if (cached === empty) {
                    val state = MutableSlotState(null, ComposeConstants.equalityPolicy)
                    k.updateRememberedValue(state)
                    cached = state
                }
                val holderState = cached as MutableValueState
                var producerValue = k.rememberedValue()
                if (producerValue === empty) {
                    producerValue = HolderLambda(holderState, 27.toByte())
                    k.updateRememberedValue(producerValue)
                }
                val producer = producerValue as Producer
                val stateHolder = SharedSymbols.rememberStateHolder(ContextOps.defaultSource, k, 6)
                val controller = ControllerOps.rememberController(producer, k, 2)
                val values = arrayOf(
                    ContentLocals.localController.provides(controller),
                    ContentLocals.localStateHolder.provides(stateHolder)
                )
                EffectOps.provideLocals(
                    values,
                    ComposableFactory.rememberLambda(1070596993, ProvidedContentLambda(modifier, holderState, content, stateHolder, producer, 1.toByte()), k),
                    k, 56
                )
            } else {
                k.skipToGroupEnd()
            }
            val scope = k.endRestartGroup()
            if (scope != null) {
                scope.updateBlock = ContentRestartLambda(modifier, content, changed, 3.toByte())
            }
        }

        @JvmStatic
        fun toIntRange(start: Int, end: Int): IntSpan {
            // end is exclusive, so toIntRange(3, 7) gives 3..6. When end is Int.MIN_VALUE, end - 1
            // would overflow, so EMPTY is returned instead.
            if (end <= Int.MIN_VALUE) {
                return IntSpan.EMPTY
            }
            return IntSpan(start, end - 1, 1)
        }

        // Provides whichever of the two locals is missing before showing the content.
        @JvmStatic
        fun renderFrame(modifier: UiModifier, content: ComposableBlock, composer: ComposerApi, changed: Int) {
            val k = composer as RecordingComposer
            k.startRestartGroup(155925518)
            var dirty: Int
            if ((changed and 6) == 0) {
                dirty = (if (k.changed(modifier)) 4 else 2) or changed
            } else {
                dirty = changed
            }
            if ((changed and 0x30) == 0) {
                dirty = dirty or (if (k.changedInstance(content)) 32 else 16)
            }
            if (k.shouldExecute(dirty and 1, (dirty and 0x13) != 18)) {
                // Both locals are read from the composer. Each of the four branches uses its own
                // replace-group key, so switching branches replaces the recorded content.
                val hasStateHolder = k.consume(ContentLocals.localStateHolder) != null
                val hasController = k.consume(ContentLocals.localController) != null
                // Both locals are already present, so a box layout node is emitted directly at the
                // top-start position and content is drawn inside it.
                if (hasStateHolder && hasController) {
                    k.startReplaceGroup(-1977187922)
                    val policy = BoxPolicies.boxMeasurePolicy(ComposeConstants.topStartAlignment, true)
                    val keyHash = k.compoundKeyHash.hashCode()
                    val locals = k.currentLocalMap
                    val materialized = ModifierOps.materialize(k, modifier)
                    k.startReusableNode()
                    if (k.inserting) {
                        k.createNode(LayoutNodes.CONSTRUCTOR)
                    } else {
                        k.useNode()
                    }
                    Updater.set(k, ComposeConstants.setMeasurePolicy, policy)
                    Updater.set(k, ComposeConstants.setLocalMap, locals)
                    Updater.set(k, ComposeConstants.setKeyHash, keyHash)
                    Updater.reconcileKeyHash(k)
                    Updater.set(k, ComposeConstants.setModifier, materialized)
                    content.render(k, (dirty shr 3) and 0xe)
                    k.end(true)
                    k.end(false)
                } else if (hasStateHolder) {
                    k.startReplaceGroup(-1976997706)
                    ControllerOps.provideController(modifier, content, k, dirty and 0x7e)
                    k.end(false)
                } else if (hasController) {
                    k.startReplaceGroup(-1976846922)
                    StateHolderProvider.provideStateHolder(modifier, content, k, dirty and 0x7e)
                    k.end(false)
                } else {
                    k.startReplaceGroup(-1976716505)
                    renderDefaultContent(modifier, content, k, dirty and 0x7e)
                    k.end(false)
                }
            } else {
                k.skipToGroupEnd()
            }
            val scope = k.endRestartGroup()
            if (scope != null) {
                scope.updateBlock = ContentRestartLambda(modifier, content, changed, 4.toByte())
            }
        }

        @JvmStatic
        fun emptyLayout(composer: ComposerApi, modifier: UiModifier) {
            val policy = EmptyMeasurePolicy.INSTANCE
            val k = composer as RecordingComposer
            val keyHash = k.compoundKeyHash.hashCode()
            val materialized = ModifierOps.materialize(composer, modifier)
            val locals = k.currentLocalMap
            k.startReusableNode()
            if (k.inserting) {
                k.createNode(LayoutNodes.CONSTRUCTOR)
            } else {
                k.useNode()
            }
            Updater.set(composer, ComposeConstants.setMeasurePolicy, policy)
            Updater.set(composer, ComposeConstants.setLocalMap, locals)
            Updater.reconcileKeyHash(composer)
            Updater.set(composer, ComposeConstants.setModifier, materialized)
            Updater.set(composer, ComposeConstants.setKeyHash, keyHash)
            k.end(true)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeLittleEndian(stream: OutputStream, value: Long, count: Int) {
            val bytes = ByteArray(count)
            for (index in 0 until count) {
                bytes[index] = ((value shr (index * 8)) and 0xffL).toByte()
            }
            stream.write(bytes)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun appendElement(builder: StringBuilder, element: Any?, transform: ValueMapper?) {
            // A transform takes priority over all type checks. Without one, null and CharSequence
            // are appended directly, Char as a character, and anything else through toString.
            if (transform != null) {
                builder.append(transform.invoke(element) as CharSequence?)
                return
            }
            if (element == null || element is CharSequence) {
                builder.append(element as CharSequence?)
                return
            }
            if (element is Char) {
                builder.append(element)
                return
            }
            builder.append(element.toString())
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeShort(stream: ByteArrayOutputStream, value: Int) {
            writeLittleEndian(stream, value.toLong(), 2)
        }

        // Keeps awaiting events until no pointer is pressed.
        @JvmStatic
        suspend fun awaitAllPointersUp(scope: PointerAwaitScope, pass: EventPass) {
            // Checks the last event first, so the function returns at once when no pointer is
            // already pressed.
            var changes: List<*> = scope.owner.lastEvent.changes
            while (true) {
                var anyPressed = false
                for (index in 0 until changes.size) {
                    if ((changes[index] as PointerChange).pressed) {
                        anyPressed = true
                        break
                    }
                }
                if (!anyPressed) {
                    return
                }
                changes = (scope.awaitPointerEvent(pass) as PointerEventData).changes
            }
        }

        @JvmStatic
        suspend fun runPointerLoop(host: GestureHost, block: PointerBlock) {
            (host as GestureHostImpl).awaitPointerEventScope(GestureLoopLambda(coroutineContext, block, null, 0.toByte()))
        }

        @JvmStatic
        fun requireNonNull(value: Any?, message: String) {
            // Throws with the given message when value is null. Otherwise it does nothing.
            if (value == null) {
                throw NullPointerException(message)
            }
        }

        @JvmStatic
        fun coerceInDouble(value: Double, minimumValue: Double, maximumValue: Double): Double {
            if (minimumValue > maximumValue) {
                throw IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum " + maximumValue +
                        " is less than minimum " + minimumValue + "."
                )
            }
            if (value < minimumValue) {
                return minimumValue
            }
            if (value > maximumValue) {
                return maximumValue
            }
            return value
        }

        @JvmStatic
        fun coerceInFloat(value: Float, minimumValue: Float, maximumValue: Float): Float {
            if (minimumValue > maximumValue) {
                throw IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum " + maximumValue +
                        " is less than minimum " + minimumValue + "."
                )
            }
            if (value < minimumValue) {
                return minimumValue
            }
            if (value > maximumValue) {
                return maximumValue
            }
            return value
        }

        @JvmStatic
        fun coerceInInt(value: Int, minimumValue: Int, maximumValue: Int): Int {
            if (minimumValue > maximumValue) {
                throw IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum " + maximumValue +
                        " is less than minimum " + minimumValue + "."
                )
            }
            if (value < minimumValue) {
                return minimumValue
            }
            if (value > maximumValue) {
                return maximumValue
            }
            return value
        }

        @JvmStatic
        fun coerceInLong(value: Long, minimumValue: Long, maximumValue: Long): Long {
            if (minimumValue > maximumValue) {
                throw IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum " + maximumValue +
                        " is less than minimum " + minimumValue + "."
                )
            }
            if (value < minimumValue) {
                return minimumValue
            }
            if (value > maximumValue) {
                return maximumValue
            }
            return value
        }

        @JvmStatic
        @Throws(IOException::class)
        fun deflate(bytes: ByteArray): ByteArray {
            // Compression level 1. Closing the stream through use finishes the compressed data
            // before toByteArray is read. end releases the deflater's native resources even if the
            // write fails.
            val deflater = Deflater(1)
            val stream = ByteArrayOutputStream()
            try {
                DeflaterOutputStream(stream, deflater).use { output ->
                    output.write(bytes)
                }
            } finally {
                deflater.end()
            }
            return stream.toByteArray()
        }

        // Swaps the width and height bounds unless the orientation is horizontal.
        @JvmStatic
        fun orientedConstraints(constraints: Long, orientation: LayoutOrientation): Long {
            val horizontal = LayoutOrientation.Horizontal
            return ConstraintFactory.create(
                if (orientation == horizontal) ConstraintBits.minWidth(constraints) else ConstraintBits.minHeight(constraints),
                if (orientation == horizontal) ConstraintBits.maxWidth(constraints) else ConstraintBits.maxHeight(constraints),
                if (orientation == horizontal) ConstraintBits.minHeight(constraints) else ConstraintBits.minWidth(constraints),
                if (orientation == horizontal) ConstraintBits.maxHeight(constraints) else ConstraintBits.maxWidth(constraints)
            )
        }

        @JvmStatic
        fun copyWithoutMinimums(mask: Int, constraints: Long): Long {
            return ConstraintFactory.create(
                0, ConstraintBits.maxWidth(constraints),
                if ((mask and 4) != 0) ConstraintBits.minHeight(constraints) else 0, ConstraintBits.maxHeight(constraints)
            )
        }

        @JvmStatic
        fun findMatch(matcher: Matcher, from: Int, input: String): RegexMatch? {
            if (!matcher.find(from)) {
                return null
            }
            return RegexMatch(matcher, input)
        }

        @JvmStatic
        fun cursorRect(density: DensityScope, offset: Int, transformed: TransformedTextHolder, layout: TextLayout?, rtl: Boolean, fieldWidth: Int): RectBox {
            val rect: RectBox
            if (layout != null) {
                rect = layout.getCursorRect(transformed.mapping.originalToTransformed(offset))
            } else {
                rect = RectBox.ZERO
            }
            val thickness = density.roundToPx(2.0f)
            val left = rect.left
            val start = if (rtl) fieldWidth - left - thickness else left
            val end = if (rtl) fieldWidth - left else thickness + left
            val top = rect.top
            val bottom = rect.bottom
            return RectBox(start, top, end, bottom)
        }

        // Returns the line under the position, allowing the touch slop as tolerance, or -1.
        @JvmStatic
        fun findNearestLine(paragraphs: ParagraphStack, position: Long, config: ViewConfig?): Int {
            val slop: Float
            if (config != null) {
                slop = config.touchSlop
            } else {
                slop = 0.0f
            }
            // The low 32 bits hold y and the high 32 bits hold x, as packed by packPoint. A point
            // up to slop above or below the line, or left or right of the text width, still counts
            // as on it.
            val yBits = (0xffffffffL and position).toInt()
            val line = paragraphs.getLineForVerticalPosition(Float.fromBits(yBits))
            if (!(Float.fromBits(yBits) < paragraphs.getLineTop(line) - slop) && !(Float.fromBits(yBits) > paragraphs.getLineBottom(line) + slop)) {
                val xBits = (position shr 32).toInt()
                if (!(Float.fromBits(xBits) < -slop) && !(Float.fromBits(xBits) > paragraphs.width + slop)) {
                    return line
                }
            }
            return -1
        }

        @JvmStatic
        fun keyModifierFlags(event: KeyEvent): Int {
            return (if (event.isAltPressed) 1 else 0) or (if (event.isCtrlPressed) 2 else 0) or (if (event.isMetaPressed) 4 else 0) or
                (if (event.isShiftPressed) 8 else 0)
        }

        @JvmStatic
        fun offsetAtPosition(state: LayoutStateHolder, position: Long, config: ViewConfig?): Int {
            val result = state.layoutResult
            if (result != null) {
                val paragraphs = result.layout.paragraphs
                val coordinates = state.coordinates
                if (coordinates != null) {
                    val local = coordinates.windowToLocal(position)
                    val line = findNearestLine(paragraphs, local, config)
                    if (line != -1) {
                        val top = paragraphs.getLineTop(line)
                        return paragraphs.getOffsetForPosition(OffsetOps.copyOffset(local, (paragraphs.getLineBottom(line) + top) / 2.0f, 1))
                    }
                }
            }
            return -1
        }

        @JvmStatic
        fun rangeInRect(state: LayoutStateHolder, rect: RectBox, granularity: Int): Long {
            val inclusion = TextRules.defaultInclusion
            val result = state.layoutResult
            val paragraphs: ParagraphStack?
            if (result != null) {
                paragraphs = result.layout.paragraphs
            } else {
                paragraphs = null
            }
            val coordinates = state.coordinates
            if (paragraphs != null && coordinates != null) {
                return paragraphs.getRangeForRect(rect.translate(coordinates.windowToLocal(0L)), granularity, inclusion)
            }
            return TextRanges.ZERO_RANGE
        }

        @JvmStatic
        fun rangeBetweenRects(state: LayoutStateHolder, startRect: RectBox, endRect: RectBox, granularity: Int): Long {
            val first = rangeInRect(state, startRect, granularity)
            if (TextRanges.isZero(first)) {
                return TextRanges.ZERO_RANGE
            }
            val second = rangeInRect(state, endRect, granularity)
            if (TextRanges.isZero(second)) {
                return TextRanges.ZERO_RANGE
            }
            // The combined range runs from the smaller start to the larger end of the two rects'
            // ranges. If either rect hits no text, ZERO_RANGE is returned.
            val firstStart = (first shr 32).toInt()
            // Packed ranges hold the start in the high 32 bits and the end in the low. First (5,
            // 9) and second (2, 7) combine to (2, 9).
            val min = Math.min(firstStart, (second shr 32).toInt())
            val secondEnd = (second and 0xffffffffL).toInt()
            return RangeFactory.of(min, Math.max((first and 0xffffffffL).toInt(), secondEnd))
        }
    }
}
