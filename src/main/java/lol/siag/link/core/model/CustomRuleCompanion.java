package lol.siag.link.core.model;

import kotlinx.serialization.KSerializer;

/**
 * CustomRule 的伴生对象，提供 KSerializer 实例。
 */
public final class CustomRuleCompanion {

    /** 获取 CustomRule 的 KSerializer 实例 */
    public final KSerializer serializer() {
        // Every call returns the same shared serializer instance.
        return CustomRule.$serializer.INSTANCE;
    }
}
