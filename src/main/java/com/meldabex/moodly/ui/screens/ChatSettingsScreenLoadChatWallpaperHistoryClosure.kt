/*
 * A stateless function object that maps each stored wallpaper value through
 * normalizeWallpaperValue.
 */
package com.meldabex.moodly.ui.screens

/** 规整历史壁纸的取值。 */
internal object ChatSettingsScreenLoadChatWallpaperHistoryClosure : (String) -> String {
  override fun invoke(value: String): String = normalizeWallpaperValue(value)
}
