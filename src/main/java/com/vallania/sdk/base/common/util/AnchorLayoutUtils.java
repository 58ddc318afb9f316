/*
 * Turns a ControlStyle's anchor, size and margins into a pixel rectangle inside a parent.
 * computeBounds converts the four margins and an 8dp minimum edge to px, then runs
 * computeAxisRange once for the horizontal axis (left/right flags) and once for the vertical axis
 * (top/bottom flags). It joins the two {offset, size} pairs into a LayoutBounds. Each axis is
 * solved on its own: a fixed or percent size is placed at the start, the end or the center, and a
 * missing size stretches between the margins. Every result is clamped to the minimum edge and to
 * the parent.
 */
package com.vallania.sdk.base.common.util;

/**
 * 布局引擎工具类（策略层）。
 *
 * <p>将 width / height / anchor / margin 组合描述，计算为带偏移量的真实坐标矩形。
 * 负责消耗 {@link ControlStyle} 中的语义参数，输出纯像素矩形。
 */
public abstract class AnchorLayoutUtils {

    /**
     * 根据父容器尺寸和 ControlStyle，计算目标的 LayoutBounds。
     *
     * @param parentWidth   父容器宽度（px）
     * @param parentHeight  父容器高度（px）
     * @param style         样式数据，可为 null（返回整个父容器区域）
     * @param density       屏幕密度，用于 dp→px 转换
     */
    public static LayoutBounds computeBounds(int parentWidth, int parentHeight,
                                             ControlStyle style,
                                             float density) {
        // A parent with no positive size returns at the origin at once, with negative dimensions
        // clamped to 0, before any density math.
        if (parentWidth <= 0 || parentHeight <= 0) {
                return new LayoutBounds(0, 0, Math.max(0, parentWidth), Math.max(0, parentHeight));
        }

        if (style == null) {
                return new LayoutBounds(0, 0, parentWidth, parentHeight);
        }

        // minEdge is 8dp in px; for example, density 2.75 gives round(22.0) = 22.
        int minEdge = Math.round(8 * density);
        int hMarginL = Math.round(style.marginLeft * density);
        int hMarginR = Math.round(style.marginRight * density);
        int vMarginT = Math.round(style.marginTop * density);
        int vMarginB = Math.round(style.marginBottom * density);

        // 水平方向
        int[] xAndW = computeAxisRange(parentWidth,
                style.anchor.contains("left"), style.anchor.contains("right"),
                style.width, hMarginL, hMarginR, minEdge, density);
        // 垂直方向
        int[] yAndH = computeAxisRange(parentHeight,
                style.anchor.contains("top"), style.anchor.contains("bottom"),
                style.height, vMarginT, vMarginB, minEdge, density);

        // Each axis array is {offset, size}, so this passes x, y, width, height; anchor flags come
        // from substring checks, so "top_left" sets both top and left, and "center" sets none.
        return new LayoutBounds(xAndW[0], yAndH[0], xAndW[1], yAndH[1]);
    }

    /**
     * 核心单轴计算逻辑。
     * 支持 Anchor 决策、固定尺寸优先级及保底安全定界。
     */
    public static int[] computeAxisRange(
            int parentSize,
            boolean isStartAnchor,
            boolean isEndAnchor,
            SizeValue sv,
            int marginStart,
            int marginEnd,
            int minEdge,
            float density) {

        // 1. 计算基础尺寸 (Size) 与位置 (Offset)，默认贴近起始边
        int size;
        // The offset starts at marginStart, which is the start-anchor placement; it stays that way
        // unless a branch below moves it.
        int offset = marginStart;
        if (sv != null) {
            // 如果指定了尺寸，使用指定值（type 为 1 时按父容器百分比）
            if (sv.type == 1) {
                // With type 1 the value is a percent of the parent, e.g. 1080 * 50 / 100 = 540;
                // any other type is dp times density, floored at 0.
                size = Math.round(parentSize * sv.value / 100f);
            } else {
                size = Math.max(0, Math.round(sv.value * density));
            }
            // 【强效检查1】：指定尺寸本身就为 0 -> 立即返回全 0
            if (size <= 0) {
                // A zero size returns {0, 0} and skips the minimum-edge and bounds clamps
                // entirely.
                return new int[]{0, 0};
            }
            // 按锚点决定位置：起始边 / 结束边 / 居中
            if (!isStartAnchor) {
                if (isEndAnchor) {
                    // For an end anchor with parent 1080, marginEnd 44 and size 540, the offset is
                    // 496; centering ignores margins, e.g. (1080 - 540) / 2 = 270.
                    offset = parentSize - marginEnd - size;
                } else {
                    offset = (parentSize - size) / 2;
                }
            }
        } else {
            // 未指定尺寸，根据边距动态拉伸
            boolean hasStartMargin = marginStart > 0;
            // Without a size, a margin only counts when it is above 0.
            boolean hasEndMargin = marginEnd > 0;

            if (hasStartMargin && hasEndMargin) {
                // 两端均有边距：拉伸填充模式 (Fill)
                size = parentSize - marginStart - marginEnd;
            } else if (hasStartMargin) {
                // 仅起始边有边距：拉伸至该端 (Anchor Start Fill)
                size = parentSize - marginStart;
            } else {
                if (hasEndMargin) {
                    // 仅结束边有边距：从起始边拉伸 (Anchor End Fill)
                    size = parentSize - marginEnd;
                } else {
                    // 无边距：铺满父容器
                    size = parentSize;
                }
                // Only the end-margin and no-margin cases reset the offset to 0; the two cases
                // with a start margin keep offset = marginStart.
                offset = 0;
            }
        }

        // 2. 【底线保护】：应用 8dp 最小尺寸限制（不超过父容器尺寸）
        int finalMinEdge = Math.min(minEdge, parentSize);
        // The minimum is capped at the parent size, so a 15px parent with a 22px minEdge gets 15,
        // not an overflowing 22.
        if (size < finalMinEdge) {
            size = finalMinEdge;
        }

        // 【强效检查2】：尺寸不能超过父容器
        if (size > parentSize) {
            size = parentSize;
        }

        // 3. 应用定界逻辑：确保相对于父容器的物理屏幕边界
        // 起始边界 (Left/Top) 最小为 0
        if (offset < 0) offset = 0;

        // 结束边界 (Right/Bottom) 不能超出父容器总宽高
        if (offset + size > parentSize) {
            // Shifts the box back so it ends inside the parent, e.g. parent 100, offset 90, size
            // 30 gives offset 70.
            offset = parentSize - size;
        }

        // 4. 最终安全补丁：确保 offset 不为负数
        if (offset < 0) offset = 0;

        return new int[]{offset, size};
    }
}
