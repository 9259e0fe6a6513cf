/*
 * Downmixes 6-channel 16-bit PCM to stereo in a media3 audio processor chain when enabled, and
 * otherwise copies input bytes to the output unchanged. configure sets the active flag from the
 * input format and the enabled flag. queueInput then sizes a reusable scratch buffer, lets
 * downmixToStereo fill it with one left/right pair per six-sample frame, and copies the result
 * into the buffer from replaceOutputBuffer. Downmixing happens only after a configure call has set
 * active.
 */
package lt.fennerel.tv;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import androidx.media3.common.C;
import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.common.audio.BaseAudioProcessor;

public class DownmixAudioProcessor extends BaseAudioProcessor {

    /**
     * Requested state from setEnabled; the downmix path reads active instead.
     */
    private boolean enabled = false;
    private boolean active = false;
    /**
     * Scratch buffer reused across calls; it starts with zero capacity, so the first non-empty
     * input allocates it.
     */
    private ByteBuffer outputBuffer = AudioProcessor.EMPTY_BUFFER;

    /**
     * Grows the buffer only when it is smaller than the input, so it is never shrunk. Sizing by
     * the input overshoots: 12 input bytes become 4 output bytes.
     */
    private void ensureOutputCapacity(ByteBuffer inputBuffer) {
        int neededBytes = inputBuffer.remaining();

        if (outputBuffer.capacity() < neededBytes) {
            outputBuffer = ByteBuffer.allocateDirect(neededBytes).order(ByteOrder.nativeOrder());
        } else {
            // clear resets position and limit so the old contents are overwritten from the start.
            outputBuffer.clear();
        }
    }

    @Override
    public void queueInput(ByteBuffer inputBuffer) {
        // Taken before downmixToStereo consumes the input, and used as the requested size in both
        // branches. Example: 1200 bytes hold 100 frames, which become 400 bytes of stereo.
        int remaining = inputBuffer.remaining();
        if (remaining == 0) {
            return;
        }

        ensureOutputCapacity(inputBuffer);
        // When inactive this returns false without reading, so the else branch copies the whole
        // input untouched.
        boolean downmixed = downmixToStereo(inputBuffer);

        if (downmixed) {
            // The buffer from replaceOutputBuffer becomes the pending output; flip makes the
            // copied bytes readable from position zero.
            ByteBuffer buffer = replaceOutputBuffer(remaining);
            buffer.put(outputBuffer);
            buffer.flip();
        } else {
            ByteBuffer audioBuffer = replaceOutputBuffer(remaining);
            audioBuffer.put(inputBuffer);
            audioBuffer.flip();
        }
    }

    /**
     * active is only computed here, so enabling and disabling take effect on the next configure,
     * and the output always matches the format that configure reported.
     */
    @Override
    public AudioProcessor.AudioFormat configure(AudioProcessor.AudioFormat inputAudioFormat) throws AudioProcessor.UnhandledAudioFormatException {
        // downmix only 6-channel 16-bit PCM (encoding 2)
        this.active =
                inputAudioFormat.encoding == C.ENCODING_PCM_16BIT
                        && inputAudioFormat.channelCount == 6
                        && enabled;
        // Keeps sample rate and encoding and sets two channels.
        AudioProcessor.AudioFormat outputAudioFormat =
                new AudioProcessor.AudioFormat(inputAudioFormat.sampleRate, 2, inputAudioFormat.encoding);
        return active ? outputAudioFormat : super.configure(outputAudioFormat);
    }

    /**
     * Reads only whole 12-byte frames with the input buffer's byte order, so fewer than 12
     * trailing bytes stay unread in inputBuffer.
     */
    public boolean downmixToStereo(ByteBuffer inputBuffer) {
        if (!active) {
            return false;
        }

        while (inputBuffer.remaining() >= 6 * 2) {
            // Samples are read in the order fl, fr, c, lfe, rl, rr.
            short fl = inputBuffer.getShort();
            short fr = inputBuffer.getShort();
            short c  = inputBuffer.getShort();
            short lfe = inputBuffer.getShort(); // read to keep frames aligned, not mixed
            short rl = inputBuffer.getShort();
            short rr = inputBuffer.getShort();

            // The sum is done in int and capped at both ends. Example: 20000 + 15000 + 0 gives
            // 35000, stored as 32767.
            short left  = (short) Math.max(Math.min(fl + rl + c, Short.MAX_VALUE), Short.MIN_VALUE);
            // The center sample is added unscaled to both sides. Example: fr -20000, rr -15000, c
            // 0 gives -35000, stored as -32768.
            short right = (short) Math.max(Math.min(fr + rr + c, Short.MAX_VALUE), Short.MIN_VALUE);

            outputBuffer.putShort(left);
            outputBuffer.putShort(right);
        }

        // Sets the limit to the bytes written, so queueInput copies exactly the stereo samples:
        // two frames give 8 bytes.
        outputBuffer.flip();
        // Returns true even when no whole frame was present, leaving an empty scratch buffer.
        return true;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
