package com.meldabex.moodly.ui.customrole

/**
 * apiGenderValue is the value the character endpoints read and write.
 */
enum class CustomRoleGender(val apiGenderValue: String, val label: String) {
    Female("female", "女"),
    Male("male", "男");

    companion object {
        /**
         * Case and padding are ignored; an unknown or blank value gives null (nothing picked).
         */
        fun fromApiValue(value: String?): CustomRoleGender? =
            entries.firstOrNull { it.apiGenderValue == value?.trim()?.lowercase() }
    }
}
