/*
 * Gathers unrelated static helpers behind an abstract class whose subclasses implement failure and
 * payload callbacks. Many helpers share one packed format: two 32-bit values in a Long, with x or
 * width in the high half and y or height in the low half, written by packFloats and read by
 * unpackX and unpackY. The text helpers binary-search ParagraphEntry lists kept in ascending,
 * non-overlapping order, and the layout helpers walk LayoutCoords up to a root before mapping
 * rectangles. Others build split-tunnel package lists, keep one value or a ValueSet per key in a
 * MultiValueMap, create bitmaps with a platform color space, host lifecycle-bound composable
 * content and decode QR codes.
 */
package unnamed

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.ColorSpace
import android.graphics.Rect
import android.graphics.RectF
import android.net.Network
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.View
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.FileDescriptor
import java.lang.reflect.InvocationTargetException
import java.net.DatagramSocket
import java.net.Socket
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Arrays
import java.util.Collections
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSocket
import lol.siag.link.R
import lol.siag.link.vpn.SiagVpnService

abstract class VpnHelpers {

    abstract fun onFailure(error: Throwable)

    abstract fun onPayload(payload: Payload)

    companion object {

        const val DEFAULT_SIZE_DP = 24.0f

        // Stores x's raw float bits in the high 32 bits and y's in the low 32. Masking y stops its
        // sign extension from overwriting x when y is negative. packFloats(1f, 2f) is
        // 0x3F800000_40000000.
        private fun packFloats(x: Float, y: Float): Long =
            (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)

        // Reads the low 32 bits as a float, the inverse of the y half of packFloats.
        private fun unpackY(j: Long): Float = Float.fromBits((j and 0xffffffffL).toInt())

        // Starts at the paragraph that contains the range's minimum, found by findParagraphIndex,
        // and stops at the first paragraph that starts at or after the maximum. Paragraphs with
        // equal start and end are passed over without calling block. With paragraphs [0,4), [4,4),
        // [4,9) and range 2..6, block sees the first and the third.
        @JvmStatic
        fun forEachLineInRange(list: ArrayList<ParagraphEntry>, range: Long, block: Callback) {
            val index = findParagraphIndex(KeyCompare.rangeMin(range), list)
            val size = list.size
            for (i in index until size) {
                val paragraphIntrinsics = list[i]
                if (!(paragraphIntrinsics.startIndex < KeyCompare.rangeMax(range))) {
                    break
                }
                if (paragraphIntrinsics.startIndex != paragraphIntrinsics.endIndex) {
                    block.call(paragraphIntrinsics)
                }
            }
        }

        // Climbs parent links to the topmost coordinates. A root that is not a NodeCoords is
        // returned without the wrapper walk.
        @JvmStatic
        fun findRootNode(node: LayoutCoords): LayoutCoords {
            var root = node
            var parent = node.parent()
            while (parent != null) {
                root = parent
                parent = parent.parent()
            }
            val rootCoordinator = root as? NodeCoords ?: return root
            // Walk up the coordinator chain to the outermost wrapper.
            var current: NodeCoords = rootCoordinator
            var next = current.wrappedBy
            while (next != null) {
                current = next
                next = current.wrappedBy
            }
            return current
        }

        // Reads the high 32 bits of a packFloats value as x; toInt drops the sign fill left by the
        // shift.
        @JvmStatic
        fun unpackX(j: Long): Float {
            return Float.fromBits((j shr 32).toInt())
        }

        @JvmStatic
        fun keyOf(event: KeyEvent): Long {
            return KeyCodes.fromCode(event.keyCode)
        }

        // Creates the holder on first use and stores it in the view's tag, so later calls for the
        // same view return that same instance.
        @JvmStatic
        fun poolingListenerHolder(view: View): PoolingListenerHolder {
            var tag = view.getTag(R.id.pooling_container_listener_holder_tag) as PoolingListenerHolder?
            if (tag == null) {
                tag = PoolingListenerHolder()
                view.setTag(R.id.pooling_container_listener_holder_tag, tag)
            }
            return tag
        }

        // ACTION_DOWN maps to 2 and ACTION_UP to 1. Any other action, such as ACTION_MULTIPLE,
        // maps to 0.
        @JvmStatic
        fun mapKeyAction(event: KeyEvent): Int {
            return when (event.action) {
                KeyEvent.ACTION_DOWN -> 2
                KeyEvent.ACTION_UP -> 1
                else -> 0
            }
        }

        @JvmStatic
        fun requestRemeasure(node: DrawableNode) {
            ViewUtils.requireLayoutNode(node).invalidateMeasurements()
        }

        // Tests the bit worth 2. That bit lies in the low half, where packFloats puts y, and
        // compareFloatPairs uses it as a tie-breaker.
        @JvmStatic
        fun hasFlagBit2(j: Long): Boolean {
            return (j and 2L) != 0L
        }

        // Tests the lowest bit; compareFloatPairs sorts values with this bit set first.
        @JvmStatic
        fun hasFlagBit1(j: Long): Boolean {
            return (j and 1L) != 0L
        }

        // Does nothing unless isStart is true. bubbleSensor receives the selection's range maximum
        // before any adjustment. The rectangle is then converted to root coordinates and sent only
        // while dragAnimator is the active tracker in its registry.
        @JvmStatic
        fun applySelectionHandle(
            selectionLayout: KeyContext,
            multiParagraph: TextMeasureParams,
            state: TextLayoutOutput,
            coordinateTransform: LayoutCoords,
            dragAnimator: HandleTracker,
            isStart: Boolean,
            bubbleSensor: OffsetListener,
        ) {
            if (isStart) {
                var offset = KeyCompare.rangeMax(selectionLayout.selection)
                bubbleSensor.onOffset(offset)
                val bounds: Rect2
                // Inside the text, the cursor rect at the offset is used. At the end of non-empty
                // text it steps back one, so length 5 and offset 5 use cursorRect(4). Empty text
                // gets a rect 1 pixel wide whose height is the low half of the default text size.
                if (offset < state.input.annotated.text.length) {
                    bounds = state.cursorRect(offset)
                } else if (offset != 0) {
                    offset--
                    bounds = state.cursorRect(offset)
                } else {
                    val multiParagraphPosition = TextSizing.defaultSize(
                        multiParagraph.style as TextStyleSpec,
                        multiParagraph.density as DensitySpec,
                        multiParagraph.fontResolver as FontResolverSpec
                    )
                    bounds = Rect2(0.0f, 0.0f, 1.0f, (multiParagraphPosition and 0xffffffffL).toInt().toFloat())
                }
                val top = bounds.top
                val left = bounds.left
                // Only the top-left corner is mapped into root coordinates; the width and height
                // are carried over unchanged.
                val rootPosition = coordinateTransform.localToRoot(packFloats(left, top))
                val tl = packFloats(unpackX(rootPosition), unpackY(rootPosition))
                val size = packFloats(bounds.right - left, bounds.bottom - top)
                val cursorRectInRoot = ViewUtils.rectOf(tl, size)
                if (dragAnimator.registry.active.get() == dragAnimator) {
                    dragAnimator.rectCallback.call(cursorRectInRoot)
                }
            }
        }

        // A blank self package is replaced by a fixed package name, and selected apps are trimmed
        // with empty entries dropped. ALL and DISALLOW return a bypass list from buildBypassList,
        // and only DISALLOW passes the selection to it. ALLOW returns the selection, minus the
        // self package, as its allow list.
        @JvmStatic
        fun buildSplitConfig(profile: SplitProfile): SplitConfig {
            var selfPackage = profile.selfPackage
            if (selfPackage.isBlank()) {
                selfPackage = "com.example.tunnel"
            }
            val selected = profile.selectedApps.map { it.trim() }.filter { it.length > 0 }.toList()
            return when (profile.splitMode) {
                SplitMode.ALL -> SplitConfig(SplitMode.ALL, buildBypassList(selfPackage, emptyList(), profile), emptyList())
                SplitMode.DISALLOW -> SplitConfig(SplitMode.DISALLOW, buildBypassList(selfPackage, selected, profile), emptyList())
                SplitMode.ALLOW -> {
                    val allowed = selected.filter { it != selfPackage }
                    // ALLOW needs at least one app other than the self package. A selection
                    // holding only the self package, even with spaces around it, trims and filters
                    // to nothing and throws ProfileValidationException.
                    if (allowed.isEmpty()) {
                        throw ProfileValidationException("\u300c\u4ec5\u8fd9\u4e9b App\u300d\u81f3\u5c11\u9009\u62e9\u4e00\u4e2a\u5176\u4ed6\u5e94\u7528")
                    }
                    SplitConfig(SplitMode.ALLOW, emptyList(), allowed)
                }
            }
        }

        // Adds an integer pair to a float pair. l1 holds ints with x in the high half and y in the
        // low half, and toInt on the low half restores a negative y. (1.5, 2.0) plus (3, -1) gives
        // (4.5, 1.0).
        @JvmStatic
        fun addPackedOffset(l: Long, l1: Long): Long {
            val x = unpackX(l) + (l1 shr 32).toInt()
            val y = unpackY(l) + (l1 and 0xffffffffL).toInt()
            return packFloats(x, y)
        }

        // A null value is written as JsonNullValue.INSTANCE. Otherwise the boolean is wrapped in a
        // JsonLiteralValue with false as its second argument.
        @JvmStatic
        fun putBoolean(builder: JsonObjectWriter, key: String, value: Boolean?) {
            builder.put(if (value == null) JsonNullValue.INSTANCE else JsonLiteralValue(value, false), key)
        }

        // Handles null the same way as putBoolean, for numbers.
        @JvmStatic
        fun putNumber(builder: JsonObjectWriter, key: String, value: Number?) {
            builder.put(if (value == null) JsonNullValue.INSTANCE else JsonLiteralValue(value, false), key)
        }

        // Id 0 returns an empty list without touching resources. Strings are decoded with Base64
        // flag 0 (DEFAULT). The typed array is recycled in the finally block, so the early return
        // for an empty array recycles it too.
        @JvmStatic
        fun readCertificates(resources: Resources, id: Int): List<List<ByteArray>> {
            if (id == 0) {
                return Collections.emptyList()
            }
            val array = resources.obtainTypedArray(id)
            return try {
                if (array.length() == 0) {
                    return Collections.emptyList()
                }
                val list = ArrayList<List<ByteArray>>()
                // Type 1 is a reference: the array holds ids of further string arrays.
                if (array.getType(0) == 1) {
                    // Each referenced array becomes one inner list. Entries whose id resolves to 0
                    // are skipped, so the outer list can be shorter than the typed array.
                    for (i in 0 until array.length()) {
                        val resourceId = array.getResourceId(i, 0)
                        if (resourceId != 0) {
                            val stringArray = resources.getStringArray(resourceId)
                            val decoded = ArrayList<ByteArray>()
                            for (s in stringArray) {
                                decoded.add(Base64.decode(s, 0))
                            }
                            list.add(decoded)
                        }
                    }
                } else {
                    // Otherwise the array itself is the only set, giving an outer list with one
                    // element.
                    val stringArray = resources.getStringArray(id)
                    val decoded = ArrayList<ByteArray>()
                    for (s in stringArray) {
                        decoded.add(Base64.decode(s, 0))
                    }
                    list.add(decoded)
                }
                list
            } finally {
                array.recycle()
            }
        }

        // A key holds either one value or a ValueSet. Removing from a set deletes the key once the
        // set is empty. A single value is matched with equals, whereas removeValueFromAll needs
        // the same instance. Returns whether anything was removed.
        @JvmStatic
        fun removeValue(map: MultiValueMap, key: Any?, value: Any?): Boolean {
            val current = map.get(key) ?: return false
            if (current is ValueSet) {
                val removed = current.remove(value)
                if (removed && current.isEmpty()) {
                    map.remove(key)
                }
                return removed
            }
            if (current == value) {
                map.remove(key)
                return true
            }
            return false
        }

        // Scans the map's control bytes group by group and drops the value from every full slot.
        @JvmStatic
        fun removeValueFromAll(map: MultiValueMap, value: Any?) {
            // Each metadata Long packs eight one-byte slot controls, so the slot index is group ×
            // 8 + j. A byte below 128 marks a full slot, and slot is shifted right 8 after each
            // byte. Groups that fail the mask test are skipped without visiting their slots.
            val metadata = map.metadata
            val lastIndex = metadata.size - 2
            if (lastIndex >= 0) {
                var i = 0
                while (true) {
                    var slot = metadata[i]
                    if (((slot.inv() shl 7) and slot and -9187201950435737472L) != -9187201950435737472L) {
                        // For groups before lastIndex this expression gives 8. At lastIndex, (i -
                        // lastIndex).inv() is -1 and ushr 31 gives 1, so only 7 slots are visited
                        // and the scan returns afterwards. The last metadata Long, at size - 1, is
                        // never read.
                        val count = 8 - ((i - lastIndex).inv() ushr 31)
                        for (j in 0 until count) {
                            if ((0xffL and slot) < 128L) {
                                val index = (i shl 3) + j
                                val current = map.values[index]
                                val remove: Boolean
                                // A set loses the value and is removed only once it is empty. A
                                // single value is removed only when it is the same instance.
                                if (current is ValueSet) {
                                    current.remove(value)
                                    remove = current.isEmpty()
                                } else {
                                    remove = current === value
                                }
                                if (remove) {
                                    map.removeValueAt(index)
                                }
                            }
                            slot = slot shr 8
                        }
                        if (count != 8) {
                            return
                        }
                    }
                    if (i == lastIndex) {
                        return
                    }
                    i++
                }
            }
        }

        // Returns a copy of o1 in which each unset span and paragraph attribute is replaced by a
        // concrete default. fontSize, letterSpacing and lineHeight count as unset when the bits
        // under 0xff00000000 are all zero. Background 16 also counts as unset. A null font style
        // becomes 0, a null synthesis becomes 65535, a null locale list falls back to the
        // platform's current list, and a NaN baseline shift becomes 0.
        @JvmStatic
        fun mergeParagraphStyle(
            o1: TextStyleSpec,
            o2: LayoutDir,
        ): TextStyleSpec {
            val spanStyle1 = o1.spanStyle
            val foreground = spanStyle1.foreground
            val resolvedForeground = if (foreground == UnspecifiedForeground.INSTANCE) SpanDefaults.color else foreground
            val fontSize = spanStyle1.fontSize
            val resolvedFontSize = if ((fontSize and 0xff00000000L) == 0L) SpanDefaults.fontSize else fontSize
            val resolvedWeight = spanStyle1.fontWeight ?: FontWeightSpec.NORMAL
            val resolvedStyle = FontStyleSpec(spanStyle1.fontStyle?.value ?: 0)
            val resolvedSynthesis = FontSynthesisSpec(spanStyle1.fontSynthesis?.value ?: 65535)
            val resolvedFamily = spanStyle1.fontFamily ?: FontFamilySpec.DEFAULT
            val resolvedFeatures = spanStyle1.fontFeatureSettings ?: ""
            val letterSpacing = spanStyle1.letterSpacing
            val resolvedLetterSpacing =
                if ((letterSpacing and 0xff00000000L) == 0L) SpanDefaults.letterSpacing else letterSpacing
            val shift = spanStyle1.baselineShift?.multiplier ?: 0.0f
            val resolvedShift = BaselineShiftSpec(if (!shift.isNaN()) shift else 0.0f)
            val resolvedTransform = spanStyle1.geometricTransform ?: GeometricTransformSpec.NONE
            val resolvedLocales = spanStyle1.localeList ?: PlatformLocales.provider.currentLocaleList()
            val background = spanStyle1.background
            val resolvedBackground = if (background == 16L) SpanDefaults.background else background
            val resolvedDecoration = spanStyle1.textDecoration ?: TextDecorationSpec.NONE
            val resolvedShadow = spanStyle1.shadow ?: ShadowSpec.NONE
            val resolvedDrawStyle = spanStyle1.drawStyle ?: FillDrawStyle.INSTANCE
            val newSpanStyle = SpanStyleSpec(
                resolvedForeground, resolvedFontSize, resolvedWeight, resolvedStyle, resolvedSynthesis,
                resolvedFamily, resolvedFeatures, resolvedLetterSpacing, resolvedShift, resolvedTransform,
                resolvedLocales, resolvedBackground, resolvedDecoration, resolvedShadow, resolvedDrawStyle
            )
            // textAlign 0 becomes 5. textDirection 3 and 0 are resolved from the layout
            // direction's ordinal: 3 gives 4 or 5 and 0 gives 1 or 2 for ordinals 0 or 1, so
            // direction 0 with ordinal 1 gives 2. Any other ordinal throws
            // NoWhenBranchMatchedException. lineBreak 0 becomes LineBreakSpec.SIMPLE and hyphens 0
            // becomes 1.
            val rj = o1.paragraphStyle
            var textAlign = rj.textAlign
            if (textAlign == 0) {
                textAlign = 5
            }
            var textDirection = rj.textDirection
            if (textDirection == 3) {
                textDirection = when (o2.ordinal) {
                    0 -> 4
                    1 -> 5
                    else -> throw NoWhenBranchMatchedException()
                }
            } else if (textDirection == 0) {
                textDirection = when (o2.ordinal) {
                    0 -> 1
                    1 -> 2
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            val lineHeight = rj.lineHeight
            val resolvedLineHeight = if ((lineHeight and 0xff00000000L) == 0L) ParagraphDefaults.lineHeight else lineHeight
            val resolvedIndent = rj.textIndent ?: TextIndentSpec.NONE
            val lineBreak = rj.lineBreak
            val resolvedLineBreak = if (lineBreak == 0) LineBreakSpec.SIMPLE else lineBreak
            val hyphens = rj.hyphens
            val resolvedHyphens = if (hyphens == 0) 1 else hyphens
            val resolvedMotion = rj.textMotion ?: TextMotionSpec.STATIC
            val newParagraphStyle = ParagraphStyleSpec(
                textAlign, textDirection, resolvedLineHeight, resolvedIndent, rj.platformStyle,
                rj.lineHeightStyle, resolvedLineBreak, resolvedHyphens, resolvedMotion
            )
            return TextStyleSpec(newSpanStyle, newParagraphStyle, o1.platformStyle)
        }

        // Rounds each half with Math.round, which rounds .5 upward, and packs the results as ints.
        // (1.5, -2.5) becomes (2, -2), and NaN becomes 0.
        @JvmStatic
        fun roundOffset(j: Long): Long {
            val x = Math.round(unpackX(j))
            val y = Math.round(unpackY(j))
            return (y.toLong() and 0xffffffffL) or (x.toLong() shl 32)
        }

        // Writes into the current frame. The index is slotsTop minus the last frame's slotStart
        // plus offset, so slotsTop 10, slotStart 4 and offset 1 write slot 7. At least one frame
        // must exist.
        @JvmStatic
        fun setSlot(stack: SlotStack, offset: Int, value: Any?) {
            stack.slots[stack.slotsTop - stack.frames[stack.frameCount - 1].slotStart + offset] = value
        }

        // Creates a bitmap of the given size with alpha on and no display metrics. The config is
        // converted through PlatformInterop.bitmapConfigOf, the color space comes from the mapping
        // below, and the bitmap is wrapped in BitmapImage.
        @JvmStatic
        fun createBitmapImage(width: Int, height: Int, config: Int): BitmapImage {
            val colorSpaceSpec = ColorSpaceCatalog.srgb
            PlatformInterop.bitmapConfigOf(config)
            val bitmapConfig = PlatformInterop.bitmapConfigOf(config)
            // Maps the color space description to the matching platform color space.
            val space: ColorSpace = run {
                if (colorSpaceSpec == colorSpaceSpec) {
                    return@run ColorSpace.get(ColorSpace.Named.SRGB)
                } else if (colorSpaceSpec == ColorSpaceCatalog.aces) {
                    return@run ColorSpace.get(ColorSpace.Named.ACES)
                } else if (colorSpaceSpec == ColorSpaceCatalog.acescg) {
                    return@run ColorSpace.get(ColorSpace.Named.ACESCG)
                } else if (colorSpaceSpec == ColorSpaceCatalog.adobeRgb) {
                    return@run ColorSpace.get(ColorSpace.Named.ADOBE_RGB)
                } else if (colorSpaceSpec == ColorSpaceCatalog.bt2020) {
                    return@run ColorSpace.get(ColorSpace.Named.BT2020)
                } else if (colorSpaceSpec == ColorSpaceCatalog.bt709) {
                    return@run ColorSpace.get(ColorSpace.Named.BT709)
                } else if (colorSpaceSpec == ColorSpaceCatalog.cieLab) {
                    return@run ColorSpace.get(ColorSpace.Named.CIE_LAB)
                } else if (colorSpaceSpec == ColorSpaceCatalog.cieXyz) {
                    return@run ColorSpace.get(ColorSpace.Named.CIE_XYZ)
                } else if (colorSpaceSpec == ColorSpaceCatalog.dciP3) {
                    return@run ColorSpace.get(ColorSpace.Named.DCI_P3)
                } else if (colorSpaceSpec == ColorSpaceCatalog.displayP3) {
                    return@run ColorSpace.get(ColorSpace.Named.DISPLAY_P3)
                } else if (colorSpaceSpec == ColorSpaceCatalog.extendedSrgb) {
                    return@run ColorSpace.get(ColorSpace.Named.EXTENDED_SRGB)
                } else if (colorSpaceSpec == ColorSpaceCatalog.linearExtendedSrgb) {
                    return@run ColorSpace.get(ColorSpace.Named.LINEAR_EXTENDED_SRGB)
                } else if (colorSpaceSpec == ColorSpaceCatalog.linearSrgb) {
                    return@run ColorSpace.get(ColorSpace.Named.LINEAR_SRGB)
                } else if (colorSpaceSpec == ColorSpaceCatalog.ntsc1953) {
                    return@run ColorSpace.get(ColorSpace.Named.NTSC_1953)
                } else if (colorSpaceSpec == ColorSpaceCatalog.proPhotoRgb) {
                    return@run ColorSpace.get(ColorSpace.Named.PRO_PHOTO_RGB)
                } else if (colorSpaceSpec == ColorSpaceCatalog.smpteC) {
                    return@run ColorSpace.get(ColorSpace.Named.SMPTE_C)
                }
                // Named spaces beyond those above are looked up only behind SDK checks: API 34 for
                // the HLG and PQ variants and API 36 for OkLab.
                val sdk = Build.VERSION.SDK_INT
                var parameters: ColorSpace.Rgb.TransferParameters? = null
                if (sdk >= 34) {
                    val named = if (colorSpaceSpec == ColorSpaceCatalog.bt2020Hlg) {
                        ColorSpace.get(ColorSpace.Named.BT2020_HLG)
                    } else if (colorSpaceSpec == ColorSpaceCatalog.bt2020Pq) {
                        ColorSpace.get(ColorSpace.Named.BT2020_PQ)
                    } else {
                        null
                    }
                    if (named != null) {
                        return@run named
                    }
                }
                if (sdk >= 36) {
                    val named = if (colorSpaceSpec == ColorSpaceCatalog.okLab) {
                        ColorSpace.get(ColorSpace.Named.OK_LAB)
                    } else {
                        null
                    }
                    if (named != null) {
                        return@run named
                    }
                }
                // A description with transfer parameters becomes a parametric ColorSpace.Rgb. If
                // it also has a transform whose first entry is not NaN and which differs from the
                // derived one, the space is rebuilt from that transform. Without parameters, the
                // oetf and eotf are wrapped as transfer functions, and the min and max values
                // bound the range.
                if (colorSpaceSpec != null) {
                    val name = colorSpaceSpec.name
                    val whitePoint = colorSpaceSpec.whitePoint.toXyz()
                    val transfer = colorSpaceSpec.transferParams
                    if (transfer != null) {
                        parameters = ColorSpace.Rgb.TransferParameters(
                            transfer.coefA, transfer.coefB, transfer.coefC, transfer.coefD,
                            transfer.coefE, transfer.coefF, transfer.gamma
                        )
                    }
                    val transform = colorSpaceSpec.transform
                    if (parameters != null) {
                        val rgb = ColorSpace.Rgb(name, colorSpaceSpec.primaries, whitePoint, parameters)
                        if (!transform[0].isNaN() && !Arrays.equals(rgb.transform, transform)) {
                            ColorSpace.Rgb(name, transform, parameters)
                        } else {
                            rgb
                        }
                    } else {
                        ColorSpace.Rgb(
                            name,
                            colorSpaceSpec.primaries,
                            whitePoint,
                            TransferFunctionAdapter(colorSpaceSpec.oetf, 0.toByte()),
                            TransferFunctionAdapter(colorSpaceSpec.eotf, 1.toByte()),
                            colorSpaceSpec.minValue,
                            colorSpaceSpec.maxValue
                        )
                    }
                } else {
                    ColorSpace.get(ColorSpace.Named.SRGB)
                }
            }
            val bitmap = Bitmap.createBitmap(null as DisplayMetrics?, width, height, bitmapConfig, true, space)
            return BitmapImage(bitmap)
        }

        // Uses the same frame base as setSlot and writes both values.
        @JvmStatic
        fun setSlots(stack: SlotStack, offset: Int, value: Any?, offset2: Int, value2: Any?) {
            val base = stack.slotsTop - stack.frames[stack.frameCount - 1].slotStart
            val slots = stack.slots
            slots[offset + base] = value
            slots[base + offset2] = value2
        }

        // Runs content inside a lifecycle-state holder that is remembered across recompositions
        // and rebuilt when key, key2 or the owner changes. dirty keeps a 3-bit field for each
        // parameter, starting at bits 1, 4, 7 and 10. A field the caller left at 0 is filled with
        // 4, 32 or 2048 when the argument changed, or 2, 16 or 1024 when it did not. The owner
        // field is always set to 128.
        @JvmStatic
        fun lifecycleAwareContent(
            key: Boolean?,
            key2: Any?,
            lifecycleOwner: LifecycleHost?,
            content: Callback,
            composer: ComposeScope,
            changed: Int,
        ) {
            val scope = composer as ComposeScopeImpl
            scope.startRestartGroup(696924721)
            var dirty: Int = if ((changed and 6) == 0) {
                (if (scope.changedInstance(key)) 4 else 2) or changed
            } else {
                changed
            }
            if ((changed and 0x30) == 0) {
                dirty = dirty or (if (scope.changedInstance(key2)) 32 else 16)
            }
            if ((changed and 0x180) == 0) {
                dirty = dirty or 0x80
            }
            if ((changed and 0xc00) == 0) {
                dirty = dirty or (if (scope.changedInstance(content)) 2048 else 1024)
            }
            var owner = lifecycleOwner
            // The second argument is false only when bit 0 is clear and every field reads
            // unchanged: 2 + 16 + 128 + 1024 = 1170 under the mask 0x493.
            if (scope.shouldExecute(dirty and 1, (dirty and 0x493) != 1170)) {
                scope.startDefaults()
                // When bit 0 of changed is set and the defaults are still valid, the defaults
                // block is skipped. Otherwise the owner is read from LifecycleLocals.localOwner,
                // replacing the lifecycleOwner argument.
                if ((changed and 1) != 0 && !scope.getDefaultsInvalid()) {
                    scope.skipToGroupEnd()
                } else {
                    owner = scope.consume(LifecycleLocals.localOwner) as LifecycleHost
                }
                // Clears the owner field. The later shift right by 3 moves content's field from
                // bits 10–12 to 7–9, which lifecycleEffectHost uses for its third parameter. The
                // mask drops key and key2, so that callee fills in the owner and holder fields
                // itself.
                val dirtyWithoutOwner = dirty and 0x380.inv()
                scope.endDefaults()
                val invalid = scope.changed(key) or scope.changed(key2) or scope.changed(owner)
                var holder = scope.rememberedValue()
                // ComposeSentinel.EMPTY marks a slot that was never filled, so the first
                // composition always creates the holder.
                if (invalid || holder === ComposeSentinel.EMPTY) {
                    holder = LifecycleStateHolder(owner!!.lifecycle)
                    scope.updateRememberedValue(holder)
                }
                lifecycleEffectHost(owner!!, holder as LifecycleStateHolder, content, scope, dirtyWithoutOwner shr 3 and 0x380)
            } else {
                scope.skipToGroupEnd()
            }
            val finalOwner = owner
            // endRestartGroup returns a scope when this group can be restarted. The stored
            // LifecycleEffectRestart holds the same arguments and changed bits for that restart.
            val restartScope = scope.endRestartGroup()
            if (restartScope != null) {
                restartScope.updateBlock = LifecycleEffectRestart(key, key2, finalOwner, content, changed, 3.toByte())
            }
        }

        // Returns an immutable set with one element; null is allowed as that element.
        @JvmStatic
        fun singletonSetOf(value: Any?): Set<Any?> {
            return Collections.singleton(value)
        }

        // Registers a remembered callback through PlatformInterop.lifecycleEffect. The callback is
        // rebuilt when the holder or owner instance changed or content's field reads 256, and
        // reused otherwise. Fields use bits 1, 4 and 7 as in lifecycleAwareContent, and 2 + 16 +
        // 128 = 146 under mask 0x93 means all three are unchanged and bit 0 is clear.
        @JvmStatic
        fun lifecycleEffectHost(
            lifecycleOwner: LifecycleHost,
            holder: LifecycleStateHolder,
            content: Callback,
            composer: ComposeScope,
            changed: Int,
        ) {
            val scope = composer as ComposeScopeImpl
            scope.startRestartGroup(228371534)
            var dirty: Int = if ((changed and 6) == 0) {
                (if (scope.changedInstance(lifecycleOwner)) 4 else 2) or changed
            } else {
                changed
            }
            if ((changed and 0x30) == 0) {
                dirty = dirty or (if (scope.changedInstance(holder)) 32 else 16)
            }
            if ((changed and 0x180) == 0) {
                dirty = dirty or (if (scope.changedInstance(content)) 256 else 128)
            }
            if (scope.shouldExecute(dirty and 1, (dirty and 0x93) != 146)) {
                val invalid = scope.changedInstance(holder) or ((dirty and 0x380) == 256) or
                    scope.changedInstance(lifecycleOwner)
                var callback = scope.rememberedValue()
                if (invalid || callback === ComposeSentinel.EMPTY) {
                    callback = LifecycleEffectCallback(lifecycleOwner, holder, content, 8.toByte())
                    scope.updateRememberedValue(callback)
                }
                PlatformInterop.lifecycleEffect(lifecycleOwner, holder, callback as Callback, scope)
            } else {
                scope.skipToGroupEnd()
            }
            val restartScope = scope.endRestartGroup()
            if (restartScope != null) {
                restartScope.updateBlock = LifecycleHostRestart(lifecycleOwner, holder, content, changed, 7.toByte())
            }
        }

        @JvmStatic
        fun toRect(bounds: IntBounds): Rect {
            return Rect(bounds.left, bounds.top, bounds.right, bounds.bottom)
        }

        // A key keeps a single value until a different instance arrives, then the value is
        // promoted to a ValueSet holding both. An existing set just has the value added, and
        // adding the same instance again changes nothing. A negative index from findInsertIndex
        // means a new key whose slot is the index's bitwise inverse, so -4 inserts at slot 3.
        @JvmStatic
        fun addValue(map: MultiValueMap, key: Any?, value: Any?) {
            val index = map.findInsertIndex(key)
            val isNew = index < 0
            val existing = if (isNew) null else map.values[index]
            var stored = value
            if (existing != null) {
                if (existing is ValueSet) {
                    existing.add(value)
                    stored = existing
                } else if (existing !== value) {
                    val set = ValueSet()
                    set.add(existing)
                    set.add(value)
                    stored = set
                } else {
                    stored = existing
                }
            }
            if (isNew) {
                val slot = index.inv()
                map.keys[slot] = key
                map.values[slot] = stored
                return
            }
            map.values[index] = stored
        }

        @JvmStatic
        fun toRectF(rect: Rect2): RectF {
            return RectF(rect.left, rect.top, rect.right, rect.bottom)
        }

        // Formats with one decimal using Locale.US, so the separator is always a dot. 1536 /
        // 1024.0 gives "1.5", and 2048 / 1024.0 gives "2.0", or "2" when trimZero is set.
        @JvmStatic
        fun formatScaled(value: Long, divisor: Double, trimZero: Boolean): String {
            var s = String.format(Locale.US, "%.1f", value / divisor)
            if (trimZero && s.endsWith(".0")) {
                s = s.dropLast(2)
            }
            return s
        }

        @JvmStatic
        fun toRect2(rect: RectF): Rect2 {
            return Rect2(rect.left, rect.top, rect.right, rect.bottom)
        }

        // Each half is replaced by 0 on its own, so (NaN, 3) becomes (0, 3).
        @JvmStatic
        fun zeroIfNaN(packed: Long): Long {
            return OffsetFactory.of(
                if (PackedFloats.first(packed).isNaN()) 0.0f else PackedFloats.first(packed),
                if (!PackedFloats.second(packed).isNaN()) PackedFloats.second(packed) else 0.0f
            )
        }

        // With a parent, returns ij's bounding box in the parent's coordinates with clipping on.
        // Without one, the box spans from the origin to ij's size, taking the width from the high
        // 32 bits and the height from the low.
        @JvmStatic
        fun event(ij: LayoutCoords): Rect2 {
            val findRootCoordinates = ij.parent()
            if (findRootCoordinates != null) {
                return findRootCoordinates.localBoundingBoxOf(ij, true)
            }
            return Rect2(
                0f,
                0f,
                (ij.size() shr 32).toInt().toFloat(),
                (ij.size() and 0xffffffffL).toInt().toFloat()
            )
        }

        // Measures ij against the root found by findRootNode. When the flag is set, every edge is
        // clamped to the root's width or height, so left -10 and right 50 in a root 40 wide become
        // 0 and 40. A box with zero width or height returns Rect2.ZERO.
        @JvmStatic
        fun getClippedBounds(ij: LayoutCoords, clipOriginOnCounterAxis: Boolean): Rect2 {
            val root = findRootNode(ij)
            val rootWidth = (root.size() shr 32).toInt().toFloat()
            val rootHeight = (root.size() and 0xffffffffL).toInt().toFloat()
            val p = root.localBoundingBoxOf(ij, clipOriginOnCounterAxis)
            var left = p.left
            if (clipOriginOnCounterAxis) {
                if (left < 0.0f) {
                    left = 0.0f
                }
                if (left > rootWidth) {
                    left = rootWidth
                }
            }
            var top = p.top
            if (clipOriginOnCounterAxis) {
                if (top < 0.0f) {
                    top = 0.0f
                }
                if (top > rootHeight) {
                    top = rootHeight
                }
            }
            var right = p.right
            if (clipOriginOnCounterAxis) {
                if (right < 0.0f) {
                    right = 0.0f
                }
                if (right > rootWidth) {
                    right = rootWidth
                }
            }
            var bottom = p.bottom
            if (clipOriginOnCounterAxis) {
                if (bottom < 0.0f) {
                    bottom = 0.0f
                }
                if (bottom > rootHeight) {
                    bottom = rootHeight
                }
            }
            if (left == right || top == bottom) {
                return Rect2.ZERO
            }
            // All four corners are mapped to window coordinates, and the result is their min and
            // max. A rotated or mirrored transform therefore still yields an axis-aligned box that
            // encloses all four.
            val topLeft = root.localToWindow(packFloats(left, top))
            val topRight = root.localToWindow(packFloats(right, top))
            val bottomRight = root.localToWindow(packFloats(right, bottom))
            val bottomLeft = root.localToWindow(packFloats(left, bottom))
            val x0 = unpackX(topLeft)
            val x1 = unpackX(topRight)
            val x2 = unpackX(bottomLeft)
            val x3 = unpackX(bottomRight)
            val y0 = unpackY(topLeft)
            val y1 = unpackY(topRight)
            val y2 = unpackY(bottomLeft)
            val y3 = unpackY(bottomRight)
            return Rect2(
                Math.min(x0, Math.min(x1, Math.min(x2, x3))),
                Math.min(y0, Math.min(y1, Math.min(y2, y3))),
                Math.max(x0, Math.max(x1, Math.max(x2, x3))),
                Math.max(y0, Math.max(y1, Math.max(y2, y3)))
            )
        }

        // Values with bit 0 set sort before those without. Otherwise the sign of the x difference
        // decides, unless both x values are non-negative and exactly one of them has the bit worth
        // 2 set; that one then sorts first whatever its x. A NaN difference gives 0.
        @JvmStatic
        fun compareFloatPairs(a: Long, b: Long): Int {
            val firstA = hasFlagBit1(a)
            if (firstA != hasFlagBit1(b)) {
                return if (firstA) -1 else 1
            }
            val cmp = Math.signum(unpackX(a) - unpackX(b)).toInt()
            if (Math.min(unpackX(a), unpackX(b)) < 0f || hasFlagBit2(a) == hasFlagBit2(b)) {
                return cmp
            }
            return if (hasFlagBit2(a)) -1 else 1
        }

        @JvmStatic
        fun newMultiValueMap(): MultiValueMap {
            return MultiValueMap()
        }

        // From API 28, the platform's async factory is used. Earlier versions call the hidden
        // three-argument constructor by reflection with async set to true. If that constructor
        // cannot be found or called, a warning is logged and an ordinary Handler is returned. An
        // exception thrown by the constructor itself is unwrapped and rethrown.
        @JvmStatic
        fun createAsyncHandler(looper: Looper): Handler {
            if (Build.VERSION.SDK_INT >= 28) {
                return HandlerApi28.createAsync(looper)
            }
            try {
                return Handler::class.java
                    .getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, java.lang.Boolean.TYPE)
                    .newInstance(looper, null, true)
            } catch (e: IllegalAccessException) {
                Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                return Handler(looper)
            } catch (e: InstantiationException) {
                Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                return Handler(looper)
            } catch (e: NoSuchMethodException) {
                Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                return Handler(looper)
            } catch (e: InvocationTargetException) {
                val cause = e.cause
                if (cause is RuntimeException) {
                    throw cause
                }
                if (cause is Error) {
                    throw cause
                }
                throw RuntimeException(cause)
            }
        }

        // Tries the local binarizer first, then the histogram one.
        @JvmStatic
        fun decodeQrText(bitmap: Bitmap): String? {
            val width = bitmap.width
            val pixels = IntArray(bitmap.height * width)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            val source = RgbSource(bitmap.width, bitmap.height, pixels)
            val reader = CodeReader(2.toByte())
            for (binarizer in listOf<HistogramBinarizer>(LocalBinarizer(source), HistogramBinarizer(source))) {
                try {
                    val image = BinaryImage(binarizer)
                    reader.prepare()
                    val text = reader.decode(image).text
                    var result: String? = null
                    if (text != null) {
                        val trimmed = text.trim().toString()
                        if (!trimmed.isBlank()) {
                            result = trimmed
                        }
                    }
                    return result
                } catch (e: CodeNotFoundException) {
                    reader.reset()
                }
            }
            return null
        }

        // Builds the bypass list in a fixed order: the self package first, then the caller's list
        // without it, default apps, regional apps, catalog apps and system apps. Routing is smart
        // when it is SMART and the split mode is not ALLOW. Default apps need both autoBypass and
        // smart routing, while regional and catalog apps need only smart routing.
        @JvmStatic
        fun buildBypassList(selfPackage: String, list: List<String>, profile: SplitProfile): List<String> {
            // Kept apps are removed from the default, regional and catalog parts, but not from the
            // caller's list or the system part.
            val kept = profile.keptApps.map { it.trim() }.filter { it.length > 0 }.toSet()
            val others = list.filter { it != selfPackage }
            val autoBypass = profile.autoBypass
            val routingMode = profile.routingMode
            val splitMode = profile.splitMode
            val smart = routingMode == RoutingMode.SMART && splitMode != SplitMode.ALLOW
            val defaults: List<String> = if (autoBypass && smart) {
                DefaultBypassApps.packages.filter { it != selfPackage && !kept.contains(it) }
            } else {
                emptyList()
            }
            val regionalSource: List<String> = if (smart) {
                RegionalBypassApps.load().filter { !kept.contains(it) }
            } else {
                emptyList()
            }
            val regional = regionalSource.filter { it != selfPackage }
            var catalog: List<String> = emptyList()
            if (smart) {
                val installed = profile.installedPackages
                // Catalog apps are added only when the installed packages are known and non-empty.
                // Only packages that are installed and not kept, protected or blocked are added.
                if (installed != null && !installed.isEmpty()) {
                    val snapshot = AppCatalog.current()
                    catalog = (snapshot.packages as List<String>).filter {
                        installed.contains(it) && !kept.contains(it) &&
                            !ProtectedApps.packages.contains(it) && !BlockedApps.packages.contains(it)
                    }
                }
                catalog = catalog.filter { it != selfPackage }
            }
            // System apps are added in every mode; only the self package is removed from them.
            val system = SystemBypassApps.packages.filter { it != selfPackage }
            return (listOf(selfPackage) + others + defaults + regional + catalog + system).toList()
        }

        // A detached node gives Rect2.ZERO. With useRoot, the coordinator's own clipped bounds in
        // root are returned and clip is ignored. Without it, the bounds are measured against the
        // root from findRootNode, with clip passed through.
        @JvmStatic
        fun semanticsBounds(entry: SemanticsEntry, useRoot: Boolean, clip: Boolean): Rect2 {
            if (!entry.node.isAttached) {
                return Rect2.ZERO
            }
            if (!useRoot) {
                val coordinator = ViewUtils.requireCoordinator(entry, 8)
                return findRootNode(coordinator).localBoundingBoxOf(coordinator, clip)
            }
            return ViewUtils.requireCoordinator(entry, 8).clippedBoundsInRoot()
        }

        // Emits every element reachable from a cursor over channel.buffer. When consume is set,
        // the channel is cancelled on both paths. After a normal finish it is cancelled with null.
        // After a failure it is cancelled with the failure itself if that is a
        // CancellationException, otherwise with a new one whose cause is the failure, and the
        // failure is then rethrown. When consume is false the channel is left as it is.
        @JvmStatic
        suspend fun emitAllFromChannel(
            collector: FlowEmitter,
            channel: ChannelSource,
            consume: Boolean,
        ) {
            try {
                val iterator = ChannelCursor(channel.buffer)
                while (iterator.hasNext()) {
                    collector.emit(iterator.next())
                }
            } catch (e: Throwable) {
                if (consume) {
                    val cancellation = e as? CancellationException
                        ?: CancellationException("Channel was consumed, consumer had failed").also { it.initCause(e) }
                    channel.cancel(cancellation)
                }
                throw e
            }
            if (consume) {
                channel.cancel(null)
            }
        }

        // Fast cube root: bit-level estimate refined by two Newton steps.
        @JvmStatic
        fun cubeRoot(f: Float): Float {
            val estimate = Float.fromBits(((f.toRawBits().toLong() and 0x1ffffffffL) / 3L).toInt() + 709952852)
            val refined = estimate - (estimate - f / (estimate * estimate)) * 0.33333334f
            return refined - (refined - f / (refined * refined)) * 0.33333334f
        }

        // Keeps index when item is null, the provider is empty, or the item is still at index.
        // Otherwise it looks the item up in itemCache by equals, so an item that moved from 3 to 5
        // returns 5. An item not found there also keeps index.
        @JvmStatic
        fun findIndexOf(index: Int, pagingState: ItemProvider, item: Any?): Int {
            if (item == null || pagingState.getItemCount() == 0 || (index < pagingState.getItemCount() && item == pagingState.getItemOrPlaceholder(
                    index
                ))
            ) {
                return index
            }
            val mappedIndex = pagingState.itemCache.indexOf(item)
            if (mappedIndex != -1) return mappedIndex
            return index
        }

        // Binary-searches for the paragraph with startIndex <= index < endIndex. The list must be
        // non-empty, since last() throws otherwise, and an index beyond the last end is reported
        // through LayoutErrors.fail. With [0,5) and [5,9), index 6 checks mid 0, moves low to 1,
        // then matches 1.
        @JvmStatic
        fun findParagraphIndex(index: Int, list: List<ParagraphEntry>): Int {
            val lastEnd = list.last().endIndex
            if (index > list.last().endIndex) {
                LayoutErrors.fail("Index " + index + " should be less or equal than last line's end " + lastEnd)
            }
            var high = list.size - 1
            var low = 0
            var mid = 0
            while (true) {
                if (low > high) {
                    // No paragraph matched: mid becomes -(low + 1), which the range check below
                    // reports along with a listing of all paragraphs.
                    mid = -(low + 1)
                    break
                }
                // ushr 1 halves the sum as unsigned, so the midpoint stays correct even when low +
                // high overflows Int.
                mid = (low + high) ushr 1
                val paragraph = list[mid]
                val cmp = if (paragraph.startIndex > index) {
                    1
                } else if (paragraph.endIndex <= index) {
                    -1
                } else {
                    0
                }
                if (cmp < 0) {
                    low = mid + 1
                    continue
                }
                if (cmp <= 0) {
                    break
                }
                high = mid - 1
            }
            if (mid >= 0 && mid < list.size) {
                return mid
            }
            val size = list.size
            val description = TextJoin.join(list, null, ParagraphDescriber(25.toByte()), 31)
            LayoutErrors.fail(
                Messages.build("Found paragraph index ", mid, " should be in range [0, ", size, ").\nDebug info: index=")
                    .append(index).append(", paragraphs=[").append(description).append("]").toString()
            )
            return mid
        }

        @JvmStatic
        fun findParagraphByLineIndex(lineIndex: Int, list: List<ParagraphEntry>): Int {
            var high = list.size - 1
            var low = 0
            while (low <= high) {
                val mid = (low + high) ushr 1
                val paragraph = list[mid]
                val cmp = if (paragraph.startLineIndex > lineIndex) {
                    1
                } else if (paragraph.endLineIndex <= lineIndex) {
                    -1
                } else {
                    0
                }
                if (cmp < 0) {
                    low = mid + 1
                    continue
                }
                if (cmp <= 0) {
                    return mid
                }
                high = mid - 1
            }
            return -(low + 1)
        }

        // Clamps y first: 0 or less gives the first paragraph, and y at or past the last bottom
        // gives the last. Between them, a binary search on [top, bottom) runs and returns a
        // negative insertion point when y falls in a gap between paragraphs. The list must be
        // non-empty.
        @JvmStatic
        fun findParagraphByY(list: ArrayList<ParagraphEntry>, y: Float): Int {
            if (y <= 0.0f) {
                return 0
            }
            if (y >= list.last().bottom) {
                return list.size - 1
            }
            var high = list.size - 1
            var low = 0
            while (low <= high) {
                val mid = (low + high) ushr 1
                val paragraph = list[mid]
                val cmp = if (paragraph.top > y) {
                    1
                } else if (paragraph.bottom <= y) {
                    -1
                } else {
                    0
                }
                if (cmp < 0) {
                    low = mid + 1
                    continue
                }
                if (cmp <= 0) {
                    return mid
                }
                high = mid - 1
            }
            return -(low + 1)
        }

        // Returns the index of the first newline at or after start, or the length if there is
        // none. For "ab\ncd", start 0 gives 2 and start 3 gives 5.
        @JvmStatic
        fun findLineEnd(sequence: CharSequence, start: Int): Int {
            var i = start
            val length = sequence.length
            while (i < length) {
                if (sequence[i] == '\n') {
                    return i
                }
                i++
            }
            return sequence.length
        }

        // Checks the character before i, so it returns the index just after the nearest preceding
        // newline, or 0. For "ab\ncd", start 4 gives 3, and start 3 also gives 3.
        @JvmStatic
        fun findLineStart(sequence: CharSequence, start: Int): Int {
            var i = start
            while (i > 0) {
                if (sequence[i - 1] == '\n') {
                    return i
                }
                i--
            }
            return 0
        }
    }
}
