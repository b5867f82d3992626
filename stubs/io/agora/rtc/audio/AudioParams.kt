// Stand-in for the Agora RTC 3.x Android SDK (a native library for Android devices).
package io.agora.rtc.audio

class AudioParams(val sampleRate: Int, val channel: Int, val mode: Int, val samplesPerCall: Int)
