/*
 * A stateless predicate that delegates to isRemoteWallpaper for each wallpaper history value.
 */
package com.meldabex.moodly.ui.screens

/** 判断历史壁纸是否为远程壁纸。 */
internal object ChatSettingsScreenLoadChatWallpaperHistoryClosure2 : (String) -> Boolean {
  override fun invoke(value: String): Boolean = value.isRemoteWallpaper()
}
