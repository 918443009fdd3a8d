/*
 * Plays a short tone of four pulses, built in memory as 16-bit mono PCM, and then vibrates. play
 * synthesises the samples, releases the previous AudioTrack, writes the data into a new static
 * track and starts it. Audio errors are swallowed, so the vibration still runs. The newest track
 * is kept in a field so the next call can release it.
 */
package ro.quavirix.app

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import kotlin.math.sin

/** Bip: 4 impulsuri sinusoidale la 880Hz, urmate de vibrație. */
object Beep {
    private var track: AudioTrack? = null

    fun play(context: Context) {
        val rate = 44100
        val beeps = 4
        val on = 0.13
        val pitch = 880.0
        val spacing = 0.32
        // impulsurile plus pauzele dintre ele (fără pauză după ultimul)
        val total = (beeps * on + (beeps - 1) * 0.19) * rate
        val samples = IntArray(total.toInt())
        for (i in 0 until beeps) {
            val start = (i * spacing * rate).toInt()
            val n = (on * rate).toInt()
            for (j in 0 until n) {
                val t = j.toDouble() / rate
                // The envelope rises over the first 8 ms, falls over the last 20 ms and is clamped
                // at 0.
                val env = minOf(1.0, t / 0.008, (on - t) / 0.02).coerceAtLeast(0.0)
                val value = (0.85 * env * sin(2.0 * Math.PI * pitch * t) * Short.MAX_VALUE).toInt()
                // Prevents rounding in the start offset from writing past the buffer end.
                if (start + j < samples.size) samples[start + j] = value
            }
        }
        try {
            track?.release()
            // Two bytes per 16-bit sample, but never less than the platform minimum buffer size.
            val bufSize = maxOf(
                samples.size * 2,
                AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT),
            )
            val t = AudioTrack(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build(),
                AudioFormat.Builder()
                    .setSampleRate(rate)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .build(),
                bufSize,
                AudioTrack.MODE_STATIC,
                AudioManager.AUDIO_SESSION_ID_GENERATE,
            )
            // Samples already peak at 0.85·Short.MAX_VALUE, so this clamp only guards the
            // conversion.
            val shorts = ShortArray(samples.size) { samples[it].coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort() }
            t.write(shorts, 0, shorts.size)
            t.setNotificationMarkerPosition(shorts.size)
            t.play()
            track = t
        } catch (e: Exception) {
            // audio indisponibil — pornim doar vibrația
        }

        // Vibration runs whether or not audio playback succeeded.
        vibrate(context)
    }

    /** Vibrație de 400ms. */
    fun vibrate(context: Context) {
        try {
            val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            }
            vibrator.vibrate(VibrationEffect.createOneShot(400, VibrationEffect.DEFAULT_AMPLITUDE))
        } catch (e: Exception) {
        }
    }
}
