/*
 * Defines exactly two role list tabs, each with its display label.
 */
package com.meldabex.moodly.ui.screens

internal enum class RoleTab(val label: String) {
    Hot("全部角色"),
    MyCreated("我用过的"),
}
