package com.meldabex.moodly.ui.screens

/**
 * 上传框形状：正方形或略宽横版。
 */
enum class UploadBoxVariant { Square, Wide }
