/*
 * Bottom-sheet dialog that picks a playback speed from LogosAudioService.PLAYBACK_SPEEDS with a
 * seekbar whose progress is the list index. The callback receives the speed on every seekbar
 * change and again when the dialog is dismissed.
 */
package com.solvolio.commonlogos.audio

import android.content.Context
import android.graphics.Color
import android.widget.SeekBar
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.solvolio.commonlogos.databinding.AudioPlaybackSpeedBinding

class PlaybackSpeedDialog(context: Context,
                          val currentSpeed : Float,
                          val handleNewValue: (speed : Float) -> Unit
) : BottomSheetDialog(context) {

    private var binding: AudioPlaybackSpeedBinding

    init {
        binding = AudioPlaybackSpeedBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.backButton.setOnClickListener {
            dismiss()
        }

        // indexOfFirst gives -1 when currentSpeed is not in the list, and the seekbar clamps that
        // to 0, so the first speed is shown.
        binding.playbackSpeedSeekbar.progress = LogosAudioService.PLAYBACK_SPEEDS.indexOfFirst { it == currentSpeed }
        binding.playbackSpeedSeekbar.max = LogosAudioService.PLAYBACK_SPEEDS.size - 1
        binding.playbackSpeedSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Reports on every change, including programmatic ones, because fromUser is not
                // checked. For example, progress 2 sends PLAYBACK_SPEEDS[2].
                handleNewValue(LogosAudioService.PLAYBACK_SPEEDS[progress])
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        window?.statusBarColor = Color.TRANSPARENT
    }

    /**
     * Every close, including the back button, reports the selected speed once more, so the
     * callback can receive the same value twice.
     */
    override fun dismiss() {
        super.dismiss()
        handleNewValue(LogosAudioService.PLAYBACK_SPEEDS[binding.playbackSpeedSeekbar.progress])
    }
}
