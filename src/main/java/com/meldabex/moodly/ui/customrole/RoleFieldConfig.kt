/*
 * Defines each custom role form field with its label, input hint and whether it must be filled;
 * only PERSONA is required.
 */
package com.meldabex.moodly.ui.customrole

enum class RoleFieldConfig(
    val label:       String,
    val placeholder: String,
    val required:    Boolean
) {
    PERSONA("人物设定", "描述角色的性格，背景和行为特征...",   required = true),
    STYLE("表达风格",   "描述角色的语言特点和说话方式...",     required = false),
    PHRASES("习惯用语", "角色常说的口头禅或特定用语",         required = false),
    RELATIONSHIP("关系设定", "描述 Ta 和你的关系，例如恋人、室友、青梅竹马...", required = false)
}
