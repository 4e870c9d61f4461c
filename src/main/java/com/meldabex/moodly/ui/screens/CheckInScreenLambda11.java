/*
 * Holds every argument of one CheckInActionButton call so Compose can run that same call again,
 * with the same values, when its restart scope is invalidated.
 */
package com.meldabex.moodly.ui.screens;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class CheckInScreenLambda11 implements Function2<Composer, Integer, Unit> {
    public final String text;
    public final Function0<Unit> onClick;
    public final Modifier modifier;
    public final boolean enabled;
    public final boolean loading;
    public final Integer iconRes;
    public final float height;
    public final float cornerRadius;
    public final long containerColor;
    public final long contentColor;
    public final boolean showShadow;
    /**
     * changed and changed1 carry the caller's per-parameter change flags and defaultMask its
     * default-parameter bits; all three are handed back so the restarted call sees the same flags
     * the first call received.
     */
    public final int changed;
    public final int changed1;
    public final int defaultMask;

    public CheckInScreenLambda11(String text, Function0<Unit> onClick, Modifier modifier, boolean enabled,
            boolean loading, Integer iconRes, float height, float cornerRadius, long containerColor,
            long contentColor, boolean showShadow, int changed, int changed1, int defaultMask) {
        this.text = text;
        this.onClick = onClick;
        this.modifier = modifier;
        this.enabled = enabled;
        this.loading = loading;
        this.iconRes = iconRes;
        this.height = height;
        this.cornerRadius = cornerRadius;
        this.containerColor = containerColor;
        this.contentColor = contentColor;
        this.showShadow = showShadow;
        this.changed = changed;
        this.changed1 = changed1;
        this.defaultMask = defaultMask;
    }

    // Restarts the composable with the captured arguments when its scope recomposes
    @Override
    public final Unit invoke(Composer composer, Integer force) {
        CheckInScreenKt.CheckInActionButton(text, onClick, modifier, enabled, loading, iconRes, height, cornerRadius,
                containerColor, contentColor, showShadow, composer,
                RecomposeScopeImplKt.updateChangedFlags(changed | 1),
                RecomposeScopeImplKt.updateChangedFlags(changed1), defaultMask);
        return Unit.INSTANCE;
    }
}
