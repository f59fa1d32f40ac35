package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** IPv4 CIDR ranges a probe answer must fall in when RouteDecisionUtils.isPrivateAddress checks ranges; none are built in. */
public final class NetworkRanges {
    public static final List cidrs = CollectionsKt.emptyList();

    private NetworkRanges() {}
}
