package com.meldabex.moodly.data.network
