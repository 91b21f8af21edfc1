/*
 * Holds preview rendering parameters and per-key integer overrides; copy makes an independent
 * snapshot, and valueText picks the sample text shown for a component.
 */
package com.elreto.diplus.display.theme;

import java.util.HashMap;

/**
 * 渲染参数集合：可复制快照。
 * 通过 {@link #valueText(DiPlusTheme.ThemeComponent)} 提供组件显示文本。
 */
public final class RenderSettings {
    public boolean enabled = true;
    public int offset = 0;
    public int dpi = 96;
    public int size = 22;
    public int count = 5;
    public Integer speedValue;
    public Integer defaultValue;

    public final HashMap<String, Integer> overrides = new HashMap<>();

    /** 复制一份渲染设置快照。 */
    public RenderSettings copy() {
        // Override entries go into the copy's own map, so later puts on either snapshot do not
        // affect the other.
        var copy = new RenderSettings();
        copy.enabled = enabled;
        copy.offset = offset;
        copy.dpi = dpi;
        copy.size = size;
        copy.count = count;
        copy.speedValue = speedValue;
        copy.defaultValue = defaultValue;
        copy.overrides.putAll(overrides);
        return copy;
    }

    /** 返回组件显示文本：
     * - 速度组件使用 speedValue，其他组件使用 defaultValue；
     * - 未设置时使用组件文本，组件文本为空时使用默认示例值。 */
    public String valueText(DiPlusTheme.ThemeComponent component) {
        // For example, a speed component with speedValue unset and empty text shows "16", while
        // another component with defaultValue 3 shows "3".
        var value = component.group.equals("speed") ? speedValue : defaultValue;
        if (value != null) return Integer.toString(value);
        return component.text.isEmpty() ? (component.group.equals("speed") ? "16" : "-10") : component.text;
    }
}
