// Part of the stand-in for Element's opusencoder (see OggOpusEncoder.kt): the encoder's input rates.
package io.element.android.opusencoder.configuration

enum class SampleRate(val value: Int) { Rate8kHz(8000), Rate12kHz(12000), Rate16kHz(16000), Rate24kHz(24000), Rate48kHz(48000) }
