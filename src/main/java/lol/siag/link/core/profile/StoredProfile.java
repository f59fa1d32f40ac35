/*
 * Holds a stored subscription and routing profile as 17 immutable fields and moves it between
 * three forms: kotlinx.serialization data, copies with some fields replaced, and a RouteConfig.
 * Every field has one default, used by the no-arg constructor, by the mask constructor for fields
 * missing from decoded input, and by serialize as the value it leaves out; these three sets must
 * stay equal or omitted fields read back changed. The three list fields use lazily built
 * serializers kept in the shared serializers array at their element indices. copyWith replaces
 * only the first ten fields, and toRouteConfig passes the routing fields on with blank node tags
 * turned to null.
 */
package lol.siag.link.core.profile;

import androidx.annotation.Keep;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlinx.serialization.internal.StringSerializer;
import java.util.List;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import kotlin.text.StringsKt;

import lol.siag.link.core.model.CustomRule;
import lol.siag.link.core.model.NodeSelectMode;
import lol.siag.link.core.model.PerAppMode;
import lol.siag.link.core.model.RouteMode;
import lol.siag.link.core.subscribe.SubscriptionUserInfo;

import unnamed.Bits;
import unnamed.HashUtil;
import unnamed.RouteConfig;
import unnamed.SerializerProvider;

/**
 * Value type: equals and hashCode cover all 17 fields, so two profiles differing only in
 * subscriptionBody or updatedAtEpochMs are not equal.
 */
public final class StoredProfile {

    public final String subscriptionUrl;
    public final String subscriptionBody;
    /**
     * Zero is the default; serialize leaves a zero value out, so a profile with 0 and one without
     * the element decode alike.
     */
    public final long updatedAtEpochMs;
    public final String source;
    /**
     * The only nullable field: null is its default, hashCode counts it as 0, and serialize writes
     * it only when non-null or when the encoder asks for defaults.
     */
    public final SubscriptionUserInfo subscriptionUsage;
    /**
     * The three mode fields are kept as plain strings and only turned into enums in toRouteConfig
     * through each Companion's fromWire.
     */
    public final String routeMode;
    public final String nodeSelectMode;
    /**
     * Defaults to "Tokyo", while routedNodeTag defaults to ""; toRouteConfig passes either as null
     * when it is blank.
     */
    public final String selectedNodeTag;
    public final String routedNodeTag;
    public final String autoSwitchReason;
    public final String perAppMode;
    public final List<String> perAppPackages;
    /**
     * Defaults to false, unlike cnRuleLayer and hideSystemApps which default to true; it is
     * serialized under a different element name.
     */
    public final boolean bypassDomesticApps;
    public final List<String> domesticForceTunnel;
    public final boolean cnRuleLayer;
    /**
     * Carried through serialization, equality and copies, but toRouteConfig does not pass it to
     * RouteConfig.
     */
    public final boolean hideSystemApps;
    public final List<CustomRule> customRules;

    /** 反序列化使用的构造器，mask 中未置位的字段取默认值 */
    public StoredProfile(int mask, String subscriptionUrl, String subscriptionBody, long updatedAtEpochMs, String source, SubscriptionUserInfo subscriptionUsage, String routeMode, String nodeSelectMode, String selectedNodeTag, String routedNodeTag, String autoSwitchReason, String perAppMode, List perAppPackages, boolean bypassDomesticApps, List domesticForceTunnel, boolean cnRuleLayer, boolean hideSystemApps, List customRules) {
        // Bit i of mask matches descriptor element i (1 << i); for example mask 128, with only
        // selectedNodeTag decoded, keeps that one value and gives every other field its default,
        // including true for cnRuleLayer although deserialize's local held false.
        this.subscriptionUrl = (mask & 1) == 0 ? "" : subscriptionUrl;
        this.subscriptionBody = (mask & 2) == 0 ? "" : subscriptionBody;
        this.updatedAtEpochMs = (mask & 4) == 0 ? 0L : updatedAtEpochMs;
        this.source = (mask & 8) == 0 ? "" : source;
        this.subscriptionUsage = (mask & 16) == 0 ? null : subscriptionUsage;
        this.routeMode = (mask & 32) == 0 ? "smart" : routeMode;
        this.nodeSelectMode = (mask & 64) == 0 ? "manual" : nodeSelectMode;
        this.selectedNodeTag = (mask & 128) == 0 ? "Tokyo" : selectedNodeTag;
        this.routedNodeTag = (mask & 256) == 0 ? "" : routedNodeTag;
        this.autoSwitchReason = (mask & 512) == 0 ? "" : autoSwitchReason;
        this.perAppMode = (mask & 1024) == 0 ? "all" : perAppMode;
        // One shared EmptyList instance is the default for all three lists; Kotlin's EmptyList
        // equals any empty List, so equality and serialize's default check also hold against other
        // empty list types.
        EmptyList emptyList = EmptyList.INSTANCE;
        this.perAppPackages = (mask & 2048) == 0 ? emptyList : perAppPackages;
        this.bypassDomesticApps = (mask & 4096) == 0 ? false : bypassDomesticApps;
        this.domesticForceTunnel = (mask & 8192) == 0 ? emptyList : domesticForceTunnel;
        // A decoded profile lacking these two booleans gets true, which is why serialize writes
        // them only when they are false.
        this.cnRuleLayer = (mask & 16384) == 0 ? true : cnRuleLayer;
        this.hideSystemApps = (mask & 32768) == 0 ? true : hideSystemApps;
        this.customRules = (mask & 65536) == 0 ? emptyList : customRules;
    }

    /**
     * Stores every argument as given, with no null checks of its own; copyWith checks its values
     * itself before calling this.
     */
    public StoredProfile(String subscriptionUrl, String subscriptionBody, long updatedAtEpochMs, String source, SubscriptionUserInfo subscriptionUsage, String routeMode, String nodeSelectMode, String selectedNodeTag, String routedNodeTag, String autoSwitchReason, String perAppMode, List perAppPackages, boolean bypassDomesticApps, List domesticForceTunnel, boolean cnRuleLayer, boolean hideSystemApps, List customRules) {
        this.subscriptionUrl = subscriptionUrl;
        this.subscriptionBody = subscriptionBody;
        this.updatedAtEpochMs = updatedAtEpochMs;
        this.source = source;
        this.subscriptionUsage = subscriptionUsage;
        this.routeMode = routeMode;
        this.nodeSelectMode = nodeSelectMode;
        this.selectedNodeTag = selectedNodeTag;
        this.routedNodeTag = routedNodeTag;
        this.autoSwitchReason = autoSwitchReason;
        this.perAppMode = perAppMode;
        this.perAppPackages = perAppPackages;
        this.bypassDomesticApps = bypassDomesticApps;
        this.domesticForceTunnel = domesticForceTunnel;
        this.cnRuleLayer = cnRuleLayer;
        this.hideSystemApps = hideSystemApps;
        this.customRules = customRules;
    }

    /**
     * Supplies the same defaults as the mask constructor with mask 0 and as the omit checks in
     * serialize.
     */
    public StoredProfile() {
        this("", "", 0L, "", null, "smart", "manual", "Tokyo", "", "", "all", EmptyList.INSTANCE, false, EmptyList.INSTANCE, true, true, EmptyList.INSTANCE);
    }

    /** 复制配置；mask 中置位的字段沿用原配置的值，其余字段使用传入参数 */
    public static StoredProfile copyWith(StoredProfile storedProfile, String subscriptionUrl, String subscriptionBody, long updatedAtEpochMs, String source, SubscriptionUserInfo subscriptionUsage, String routeMode, String nodeSelectMode, String selectedNodeTag, String routedNodeTag, String autoSwitchReason, int mask) {
        // A set bit keeps the old value and a clear bit takes the argument, bit 1 for
        // subscriptionUrl up to bit 512 for autoSwitchReason; mask 1023 returns an equal copy
        // whatever is passed, and 1023 & ~128 = 895 replaces only selectedNodeTag.
        if ((mask & 1) != 0) {
            subscriptionUrl = storedProfile.subscriptionUrl;
        }
        if ((mask & 2) != 0) {
            subscriptionBody = storedProfile.subscriptionBody;
        }
        if ((mask & 4) != 0) {
            updatedAtEpochMs = storedProfile.updatedAtEpochMs;
        }
        if ((mask & 8) != 0) {
            source = storedProfile.source;
        }
        if ((mask & 16) != 0) {
            subscriptionUsage = storedProfile.subscriptionUsage;
        }
        if ((mask & 32) != 0) {
            routeMode = storedProfile.routeMode;
        }
        if ((mask & 64) != 0) {
            nodeSelectMode = storedProfile.nodeSelectMode;
        }
        if ((mask & 128) != 0) {
            selectedNodeTag = storedProfile.selectedNodeTag;
        }
        if ((mask & 256) != 0) {
            routedNodeTag = storedProfile.routedNodeTag;
        }
        if ((mask & 512) != 0) {
            autoSwitchReason = storedProfile.autoSwitchReason;
        }
        // perAppMode, the two lists, bypassDomesticApps, cnRuleLayer, hideSystemApps and customRules
        // have no parameter and come from storedProfile.
        String perAppMode = storedProfile.perAppMode;
        List perAppPackages = storedProfile.perAppPackages;
        boolean bypassDomesticApps = storedProfile.bypassDomesticApps;
        List domesticForceTunnel = storedProfile.domesticForceTunnel;
        boolean cnRuleLayer = storedProfile.cnRuleLayer;
        boolean hideSystemApps = storedProfile.hideSystemApps;
        List customRules = storedProfile.customRules;
        // These getClass() calls throw NullPointerException for any null String or list that would
        // reach the new object; a null routeMode argument, for instance, passes only when bit 32
        // is set. subscriptionUsage is not checked, so null stays allowed for it.
        storedProfile.getClass();
        subscriptionUrl.getClass();
        subscriptionBody.getClass();
        source.getClass();
        routeMode.getClass();
        nodeSelectMode.getClass();
        selectedNodeTag.getClass();
        routedNodeTag.getClass();
        autoSwitchReason.getClass();
        perAppMode.getClass();
        perAppPackages.getClass();
        domesticForceTunnel.getClass();
        customRules.getClass();
        return new StoredProfile(subscriptionUrl, subscriptionBody, updatedAtEpochMs, source, subscriptionUsage, routeMode, nodeSelectMode, selectedNodeTag, routedNodeTag, autoSwitchReason, perAppMode, perAppPackages, bypassDomesticApps, domesticForceTunnel, cnRuleLayer, hideSystemApps, customRules);
    }

    /**
     * Builds the route config. The stored route mode is passed on. A selectedNodeTag or routedNodeTag that StringsKt.isBlank
     * reports as blank is passed as null.
     */
    public final RouteConfig toRouteConfig() {
        // Only the three mode strings are converted here; the list and boolean fields are handed
        // over exactly as stored.
        RouteMode routeMode = RouteMode.Companion.fromWire(this.routeMode);
        NodeSelectMode.Companion.getClass();
        NodeSelectMode nodeMode = NodeSelectMode.Companion.fromWire(this.nodeSelectMode);
        String selectedTag = this.selectedNodeTag;
        String routedTag = null;
        // isBlank treats empty and whitespace-only strings alike, so "" and "  " both become null,
        // while " Tokyo " is passed unchanged, spaces included.
        String selected = StringsKt.isBlank(selectedTag) ? null : selectedTag;
        String routedValue = this.routedNodeTag;
        if (!StringsKt.isBlank(routedValue)) {
            routedTag = routedValue;
        }
        PerAppMode.Companion.getClass();
        PerAppMode perAppMode = PerAppMode.Companion.fromWire(this.perAppMode);
        List packages = this.perAppPackages;
        boolean bypass = this.bypassDomesticApps;
        List forceTunnel = this.domesticForceTunnel;
        boolean cnLayer = this.cnRuleLayer;
        List rules = this.customRules;
        // The subscription fields, autoSwitchReason and hideSystemApps are not part of the config;
        // the string "lol.siag.link" and the trailing null are fixed arguments.
        return new RouteConfig(routeMode, nodeMode, selected, routedTag, perAppMode, packages, bypass, forceTunnel, cnLayer, "lol.siag.link", rules, null);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StoredProfile)) {
            return false;
        }
        StoredProfile storedProfile = (StoredProfile) o;
        // Compares fields in declaration order and returns at the first difference; lists go
        // through List.equals, so an empty ArrayList and EmptyList count as equal.
        if (!Intrinsics.areEqual(this.subscriptionUrl, storedProfile.subscriptionUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.subscriptionBody, storedProfile.subscriptionBody)) {
            return false;
        }
        if (this.updatedAtEpochMs != storedProfile.updatedAtEpochMs) {
            return false;
        }
        if (!Intrinsics.areEqual(this.source, storedProfile.source)) {
            return false;
        }
        // subscriptionUsage may be null on either side; Intrinsics.areEqual treats two nulls as
        // equal and one null as different.
        if (!Intrinsics.areEqual(this.subscriptionUsage, storedProfile.subscriptionUsage)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.routeMode, storedProfile.routeMode)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.nodeSelectMode, storedProfile.nodeSelectMode)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.selectedNodeTag, storedProfile.selectedNodeTag)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.routedNodeTag, storedProfile.routedNodeTag)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.autoSwitchReason, storedProfile.autoSwitchReason)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.perAppMode, storedProfile.perAppMode)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.perAppPackages, storedProfile.perAppPackages)) {
            return false;
        }
        if (this.bypassDomesticApps != storedProfile.bypassDomesticApps) {
            return false;
        }
        if (!Intrinsics.areEqual(this.domesticForceTunnel, storedProfile.domesticForceTunnel)) {
            return false;
        }
        if (this.cnRuleLayer != storedProfile.cnRuleLayer) {
            return false;
        }
        if (this.hideSystemApps != storedProfile.hideSystemApps) {
            return false;
        }
        if (!Intrinsics.areEqual(this.customRules, storedProfile.customRules)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Chains the fields in the same order as equals through HashUtil and Bits helpers with
        // multiplier 31; any field added to equals must be folded in here too so equal profiles
        // keep equal hashes.
        int hashCode = this.subscriptionUrl.hashCode();
        int withBody = HashUtil.mixString(hashCode * 31, 31, this.subscriptionBody);
        int withSource = HashUtil.mixString(Bits.mixLong(withBody, 31, this.updatedAtEpochMs), 31, this.source);
        SubscriptionUserInfo subscriptionUserInfo = this.subscriptionUsage;
        // A null subscriptionUsage adds 0 before the multiply by 31, so a profile without usage
        // data still hashes without a null dereference at this step.
        int withUsage = (withSource + (subscriptionUserInfo == null ? 0 : subscriptionUserInfo.hashCode())) * 31;
        int withStrings = HashUtil.mixString(HashUtil.mixString(HashUtil.mixString(HashUtil.mixString(HashUtil.mixString(HashUtil.mixString(withUsage, 31, this.routeMode), 31, this.nodeSelectMode), 31, this.selectedNodeTag), 31, this.routedNodeTag), 31, this.autoSwitchReason), 31, this.perAppMode);
        int withPackages = Bits.mixBoolean(HashUtil.mixList(this.perAppPackages, withStrings, 31), 31, this.bypassDomesticApps);
        int withFlags = Bits.mixBoolean(Bits.mixBoolean(HashUtil.mixList(this.domesticForceTunnel, withPackages, 31), 31, this.cnRuleLayer), 31, this.hideSystemApps);
        // The customRules list hash is added last without a further multiply, the same pattern
        // CustomRule uses for region.
        return this.customRules.hashCode() + withFlags;
    }

    @Override
    public final String toString() {
        // Prints every field in declaration order, including the whole subscriptionBody, so the
        // output length grows with the stored body.
        StringBuilder builder = Bits.builderOf("StoredProfile(subscriptionUrl=", this.subscriptionUrl, ", subscriptionBody=", this.subscriptionBody, ", updatedAtEpochMs=");
        builder.append(this.updatedAtEpochMs);
        builder.append(", source=");
        builder.append(this.source);
        builder.append(", subscriptionUsage=");
        builder.append(this.subscriptionUsage);
        builder.append(", routeMode=");
        builder.append(this.routeMode);
        Bits.appendAll(builder, ", nodeSelectMode=", this.nodeSelectMode, ", selectedNodeTag=", this.selectedNodeTag);
        Bits.appendAll(builder, ", routedNodeTag=", this.routedNodeTag, ", autoSwitchReason=", this.autoSwitchReason);
        builder.append(", perAppMode=");
        builder.append(this.perAppMode);
        builder.append(", perAppPackages=");
        builder.append(this.perAppPackages);
        builder.append(", bypassDomesticApps=");
        builder.append(this.bypassDomesticApps);
        builder.append(", domesticForceTunnel=");
        builder.append(this.domesticForceTunnel);
        builder.append(", cnRuleLayer=");
        builder.append(this.cnRuleLayer);
        builder.append(", hideSystemApps=");
        builder.append(this.hideSystemApps);
        builder.append(", customRules=");
        builder.append(this.customRules);
        builder.append(")");
        return builder.toString();
    }

    /**
     * Indexed by descriptor element index; only slots 11, 13 and 16, the three list fields, hold
     * values, so any other slot is null and must not be read.
     */
    public static final Lazy[] serializers;

    public static final StoredProfileCompanion Companion;

    static {
        Companion = new StoredProfileCompanion();
        SerializerProvider provider = new SerializerProvider((byte) 6);
        // PUBLICATION lets several threads that reach a lazy first each build a value, but only
        // one value is published, and no lock is taken.
        LazyThreadSafetyMode lazyMode = LazyThreadSafetyMode.PUBLICATION;
        // Slot 11 is built from SerializerProvider byte 6, slot 13 from byte 7 and slot 16 from
        // byte 8; the indices must match the list elements in the descriptor.
        serializers = new Lazy[]{null, null, null, null, null, null, null, null, null, null, null, LazyKt.lazy(lazyMode, provider), null, LazyKt.lazy(lazyMode, new SerializerProvider((byte) 7)), null, null, LazyKt.lazy(lazyMode, new SerializerProvider((byte) 8))};
    }

    @Keep
    public static final class $serializer implements GeneratedSerializer {
        public static final $serializer INSTANCE;
        private static final SerialDescriptor descriptor;

        private $serializer() {}

        @Override
        public KSerializer[] typeParametersSerializers() {
            return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
        }

        @Override
        public final KSerializer[] childSerializers() {
            // Reading StoredProfile.serializers runs StoredProfile's static initialiser if it has
            // not run yet. Element 4 wraps SubscriptionUserInfo's serializer with getNullable so
            // null is accepted, and slots 11, 13 and 16 force their lazy list serializers.
            Lazy[] lazySerializers = StoredProfile.serializers;
            Object[] children = new KSerializer[17];
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            children[0] = stringSerializer;
            children[1] = stringSerializer;
            children[2] = LongSerializer.INSTANCE;
            children[3] = stringSerializer;
            children[4] = BuiltinSerializersKt.getNullable(SubscriptionUserInfo.$serializer.INSTANCE);
            children[5] = stringSerializer;
            children[6] = stringSerializer;
            children[7] = stringSerializer;
            children[8] = stringSerializer;
            children[9] = stringSerializer;
            children[10] = stringSerializer;
            children[11] = lazySerializers[11].getValue();
            BooleanSerializer booleanSerializer = BooleanSerializer.INSTANCE;
            children[12] = booleanSerializer;
            children[13] = lazySerializers[13].getValue();
            children[14] = booleanSerializer;
            children[15] = booleanSerializer;
            children[16] = lazySerializers[16].getValue();

            return (KSerializer[]) children;
        }

        @Override
        public final StoredProfile deserialize(Decoder decoder) {
            decoder.getClass();

            SerialDescriptor serialDescriptor = descriptor;
            CompositeDecoder elementDecoder = decoder.beginStructure(serialDescriptor);
            Lazy[] lazySerializers = StoredProfile.serializers;

            // These starting values are placeholders only: the constructor replaces every field
            // whose mask bit stays clear with its own default.
            SubscriptionUserInfo subscriptionUsage = null;
            String subscriptionUrl = null;
            String subscriptionBody = null;
            Object customRules = null;
            boolean bypassDomesticApps = false;
            int mask = 0;
            boolean cnRuleLayer = false;
            List perAppPackages = null;
            List domesticForceTunnel = null;
            boolean hideSystemApps = false;
            String routeMode = null;
            String nodeSelectMode = null;
            String selectedNodeTag = null;
            String routedNodeTag = null;
            String autoSwitchReason = null;
            long updatedAtEpochMs = 0;
            String source = null;
            String perAppMode = null;
            boolean reading = true;
            while (reading) {
                // Reads until -1; each known index decodes its value and sets bit 1 << index, for
                // example index 14 sets 16384, and a repeated element overwrites the earlier
                // value.
                int elementIndex = elementDecoder.decodeElementIndex(serialDescriptor);
                switch (elementIndex) {
                    case -1:
                        reading = false;
                        break;
                    case 0:
                        subscriptionUrl = elementDecoder.decodeStringElement(serialDescriptor, 0);
                        mask |= 1;
                        break;
                    case 1:
                        subscriptionBody = elementDecoder.decodeStringElement(serialDescriptor, 1);
                        mask |= 2;
                        break;
                    case 2:
                        updatedAtEpochMs = elementDecoder.decodeLongElement(serialDescriptor, 2);
                        mask |= 4;
                        break;
                    case 3:
                        source = elementDecoder.decodeStringElement(serialDescriptor, 3);
                        mask |= 8;
                        break;
                    case 4:
                        // The current value is passed back as the previous value, as also done for
                        // the three list elements.
                        subscriptionUsage = elementDecoder.decodeNullableSerializableElement(serialDescriptor, 4, SubscriptionUserInfo.$serializer.INSTANCE, subscriptionUsage);
                        mask |= 16;
                        break;
                    case 5:
                        routeMode = elementDecoder.decodeStringElement(serialDescriptor, 5);
                        mask |= 32;
                        break;
                    case 6:
                        nodeSelectMode = elementDecoder.decodeStringElement(serialDescriptor, 6);
                        mask |= 64;
                        break;
                    case 7:
                        selectedNodeTag = elementDecoder.decodeStringElement(serialDescriptor, 7);
                        mask |= 128;
                        break;
                    case 8:
                        routedNodeTag = elementDecoder.decodeStringElement(serialDescriptor, 8);
                        mask |= 256;
                        break;
                    case 9:
                        autoSwitchReason = elementDecoder.decodeStringElement(serialDescriptor, 9);
                        mask |= 512;
                        break;
                    case 10:
                        perAppMode = elementDecoder.decodeStringElement(serialDescriptor, 10);
                        mask |= 1024;
                        break;
                    case 11:
                        // The list serializer comes from the shared lazy array at the same index
                        // as the element, so the array slots and descriptor order must agree.
                        perAppPackages = elementDecoder.decodeSerializableElement(serialDescriptor, 11, (KSerializer) lazySerializers[11].getValue(), perAppPackages);
                        mask |= 2048;
                        break;
                    case 12:
                        bypassDomesticApps = elementDecoder.decodeBooleanElement(serialDescriptor, 12);
                        mask |= 4096;
                        break;
                    case 13:
                        domesticForceTunnel = elementDecoder.decodeSerializableElement(serialDescriptor, 13, (KSerializer) lazySerializers[13].getValue(), domesticForceTunnel);
                        mask |= 8192;
                        break;
                    case 14:
                        cnRuleLayer = elementDecoder.decodeBooleanElement(serialDescriptor, 14);
                        mask |= 16384;
                        break;
                    case 15:
                        hideSystemApps = elementDecoder.decodeBooleanElement(serialDescriptor, 15);
                        mask |= 32768;
                        break;
                    case 16:
                        customRules = elementDecoder.decodeSerializableElement(serialDescriptor, 16, (KSerializer) lazySerializers[16].getValue(), customRules);
                        mask |= 65536;
                        break;
                    default:
                        // Any index above 16 is outside the descriptor and aborts decoding with
                        // UnknownFieldException.
                        throw new UnknownFieldException(elementIndex);
                }
            }
            elementDecoder.endStructure(serialDescriptor);
            // customRules was held as Object and is cast to List here; when element 16 was absent
            // it is null and the constructor substitutes EmptyList.
            return new StoredProfile(mask, subscriptionUrl, subscriptionBody, updatedAtEpochMs, source, subscriptionUsage, routeMode, nodeSelectMode, selectedNodeTag, routedNodeTag, autoSwitchReason, perAppMode, perAppPackages, bypassDomesticApps, domesticForceTunnel, cnRuleLayer, hideSystemApps, (List) customRules);
        }

        @Override
        public final SerialDescriptor getDescriptor() {

            return descriptor;
        }

        public final void serialize(Encoder encoder, StoredProfile storedProfile) {
            encoder.getClass();
            // Both getClass() calls throw NullPointerException on null arguments before the
            // structure is opened.
            storedProfile.getClass();

            SerialDescriptor serialDescriptor = descriptor;
            CompositeEncoder elementEncoder = encoder.beginStructure(serialDescriptor);
            Lazy[] lazySerializers = StoredProfile.serializers;

            List customRules = storedProfile.customRules;
            List domesticForceTunnel = storedProfile.domesticForceTunnel;
            List perAppPackages = storedProfile.perAppPackages;

            String subscriptionUrl = storedProfile.subscriptionUrl;
            String subscriptionBody = storedProfile.subscriptionBody;
            String source = storedProfile.source;
            SubscriptionUserInfo subscriptionUserInfo = storedProfile.subscriptionUsage;
            String routeMode = storedProfile.routeMode;
            String nodeSelectMode = storedProfile.nodeSelectMode;
            String selectedNodeTag = storedProfile.selectedNodeTag;
            String routedNodeTag = storedProfile.routedNodeTag;
            String autoSwitchReason = storedProfile.autoSwitchReason;
            String perAppMode = storedProfile.perAppMode;

            boolean bypassDomesticApps = storedProfile.bypassDomesticApps;
            boolean cnRuleLayer = storedProfile.cnRuleLayer;
            boolean hideSystemApps = storedProfile.hideSystemApps;

            long updatedAtEpochMs = storedProfile.updatedAtEpochMs;

            // 仅在允许写出默认值或值与默认值不同时写出字段
            if (elementEncoder.shouldEncodeElementDefault(serialDescriptor, 0) || !Intrinsics.areEqual(subscriptionUrl, "")) {
                elementEncoder.encodeStringElement(serialDescriptor, 0, subscriptionUrl);
            }
            if (elementEncoder.shouldEncodeElementDefault(serialDescriptor, 1) || !Intrinsics.areEqual(subscriptionBody, "")) {
                elementEncoder.encodeStringElement(serialDescriptor, 1, subscriptionBody);
            }
            // Compared with 0, the default given by the constructors; a timestamp of exactly 0 is
            // therefore left out.
            if (elementEncoder.shouldEncodeElementDefault(serialDescriptor, 2) || updatedAtEpochMs != 0) {
                elementEncoder.encodeLongElement(serialDescriptor, 2, updatedAtEpochMs);
            }
            if (elementEncoder.shouldEncodeElementDefault(serialDescriptor, 3) || !Intrinsics.areEqual(source, "")) {
                elementEncoder.encodeStringElement(serialDescriptor, 3, source);
            }
            // A null usage is left out; when defaults are encoded, null is written through the
            // nullable element method.
            if (elementEncoder.shouldEncodeElementDefault(serialDescriptor, 4) || subscriptionUserInfo != null) {
                SubscriptionUserInfo.$serializer subscriptionUserInfoSerializer = SubscriptionUserInfo.$serializer.INSTANCE;
                elementEncoder.encodeNullableSerializableElement(serialDescriptor, 4, subscriptionUserInfoSerializer, subscriptionUserInfo);
            }
            // The default strings tested here ("smart", "manual", "Tokyo", "all" and "") must
            // match the mask constructor, or an omitted field would read back as a different
            // value.
            if (elementEncoder.shouldEncodeElementDefault(serialDescriptor, 5) || !Intrinsics.areEqual(routeMode, "smart")) {
                elementEncoder.encodeStringElement(serialDescriptor, 5, routeMode);
            }
            if (elementEncoder.shouldEncodeElementDefault(serialDescriptor, 6) || !Intrinsics.areEqual(nodeSelectMode, "manual")) {
                elementEncoder.encodeStringElement(serialDescriptor, 6, nodeSelectMode);
            }
            if (elementEncoder.shouldEncodeElementDefault(serialDescriptor, 7) || !Intrinsics.areEqual(selectedNodeTag, "Tokyo")) {
                elementEncoder.encodeStringElement(serialDescriptor, 7, selectedNodeTag);
            }
            if (elementEncoder.shouldEncodeElementDefault(serialDescriptor, 8) || !Intrinsics.areEqual(routedNodeTag, "")) {
                elementEncoder.encodeStringElement(serialDescriptor, 8, routedNodeTag);
            }
            if (elementEncoder.shouldEncodeElementDefault(serialDescriptor, 9) || !Intrinsics.areEqual(autoSwitchReason, "")) {
                elementEncoder.encodeStringElement(serialDescriptor, 9, autoSwitchReason);
            }
            if (elementEncoder.shouldEncodeElementDefault(serialDescriptor, 10) || !Intrinsics.areEqual(perAppMode, "all")) {
                elementEncoder.encodeStringElement(serialDescriptor, 10, perAppMode);
            }

            EmptyList emptyList = EmptyList.INSTANCE;
            // Compared with the shared EmptyList through List.equals, so any empty list is left
            // out, not only the EmptyList instance itself.
            if (elementEncoder.shouldEncodeElementDefault(serialDescriptor, 11) || !Intrinsics.areEqual(perAppPackages, emptyList)) {
                KSerializer kSerializer = (KSerializer) lazySerializers[11].getValue();
                elementEncoder.encodeSerializableElement(serialDescriptor, 11, kSerializer, perAppPackages);
            }
            // bypassDomesticApps defaults to false and is written only when true.
            if (elementEncoder.shouldEncodeElementDefault(serialDescriptor, 12) || bypassDomesticApps) {
                elementEncoder.encodeBooleanElement(serialDescriptor, 12, bypassDomesticApps);
            }
            if (elementEncoder.shouldEncodeElementDefault(serialDescriptor, 13) || !Intrinsics.areEqual(domesticForceTunnel, emptyList)) {
                KSerializer kSerializer2 = (KSerializer) lazySerializers[13].getValue();
                elementEncoder.encodeSerializableElement(serialDescriptor, 13, kSerializer2, domesticForceTunnel);
            }
            // cnRuleLayer and hideSystemApps default to true, so with defaults off a profile with
            // cnRuleLayer false and hideSystemApps true writes element 14 and skips 15.
            if (elementEncoder.shouldEncodeElementDefault(serialDescriptor, 14) || !cnRuleLayer) {
                elementEncoder.encodeBooleanElement(serialDescriptor, 14, cnRuleLayer);
            }
            if (elementEncoder.shouldEncodeElementDefault(serialDescriptor, 15) || !hideSystemApps) {
                elementEncoder.encodeBooleanElement(serialDescriptor, 15, hideSystemApps);
            }
            // An empty customRules list writes nothing, and reading it back yields EmptyList from
            // the constructor default.
            if (elementEncoder.shouldEncodeElementDefault(serialDescriptor, 16) || !Intrinsics.areEqual(customRules, emptyList)) {
                KSerializer kSerializer3 = (KSerializer) lazySerializers[16].getValue();
                elementEncoder.encodeSerializableElement(serialDescriptor, 16, kSerializer3, customRules);
            }
            elementEncoder.endStructure(serialDescriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object o) {
            // Untyped entry point: casts and delegates, so an argument that is not a StoredProfile
            // throws ClassCastException.
            serialize(encoder, (StoredProfile) o);
        }

        static {
            // INSTANCE is assigned first because the descriptor built next takes the serializer
            // instance as its second argument.
            $serializer serStoredProfile = new $serializer();
            INSTANCE = serStoredProfile;
            // All 17 elements are marked optional, so any subset of them, even an empty structure,
            // decodes into a profile filled with defaults.
            PluginGeneratedSerialDescriptor stableBuilder = new PluginGeneratedSerialDescriptor("lol.siag.link.core.profile.StoredProfile", serStoredProfile, 17);
            stableBuilder.addElement("subscriptionUrl", true);
            stableBuilder.addElement("subscriptionBody", true);
            stableBuilder.addElement("updatedAtEpochMs", true);
            stableBuilder.addElement("source", true);
            stableBuilder.addElement("subscriptionUsage", true);
            stableBuilder.addElement("routeMode", true);
            stableBuilder.addElement("nodeSelectMode", true);
            stableBuilder.addElement("selectedNodeTag", true);
            stableBuilder.addElement("routedNodeTag", true);
            stableBuilder.addElement("autoSwitchReason", true);
            stableBuilder.addElement("perAppMode", true);
            stableBuilder.addElement("perAppPackages", true);
            // The element name differs from the field bypassDomesticApps; renaming it here would
            // stop stored data under this name from mapping to that field.
            stableBuilder.addElement("bypassDomesticAppsOptIn", true);
            stableBuilder.addElement("domesticForceTunnel", true);
            stableBuilder.addElement("cnRuleLayer", true);
            stableBuilder.addElement("hideSystemApps", true);
            stableBuilder.addElement("customRules", true);
            descriptor = stableBuilder;
        }
    }
}
