/*
 * Drives DownmixAudioProcessor directly with 16-bit PCM. The pcm helper packs samples into a
 * native-order direct buffer, and the output helper queues that buffer and reads back whatever
 * getOutput holds as shorts. One test checks the fold from six channels to two, including
 * clipping. The other checks that audio passes unchanged when the processor is disabled or the
 * input is not six-channel, and that setEnabled takes effect only at the next configure.
 */
package lt.fennerel.tv;

import static org.junit.Assert.assertEquals;

import androidx.media3.common.audio.AudioProcessor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class DownmixAudioProcessorTest {
	/**
	 * Passed as the encoding argument of every AudioFormat here; each sample takes two bytes.
	 */
	private static final int PCM_16BIT = 2;

	private static ByteBuffer pcm(int... samples) {
		ByteBuffer buffer = ByteBuffer.allocateDirect(samples.length * 2).order(ByteOrder.nativeOrder());
		for (int sample : samples) {
			buffer.putShort((short) sample);
		}
		// flip sets the limit to the bytes written and the position to zero, so queueInput sees
		// every sample.
		buffer.flip();
		return buffer;
	}

	private static short[] output(DownmixAudioProcessor processor, ByteBuffer input) {
		processor.queueInput(input);
		ByteBuffer out = processor.getOutput().order(ByteOrder.nativeOrder());
		short[] samples = new short[out.remaining() / 2];
		out.asShortBuffer().get(samples);
		return samples;
	}

	@Test
	public void foldsSixChannelsIntoStereoWhenEnabled() throws Exception {
		DownmixAudioProcessor processor = new DownmixAudioProcessor();
		processor.setEnabled(true);
		AudioProcessor.AudioFormat out = processor.configure(new AudioProcessor.AudioFormat(48000, 6, PCM_16BIT));
		assertEquals(2, out.channelCount);
		assertEquals(48000, out.sampleRate);
		// FL FR C LFE RL RR: left = FL + RL + C capped at 32767 and -32768, right = FR + RR + C;
		// LFE and a trailing partial frame are dropped.
		short[] stereo = output(processor, pcm(20000, 100, 15000, 999, 0, 200, -300, 400, 50, 7, -20, 10,
				-20000, 0, -5000, 0, -15000, 0, 1, 2));
		// Three full frames give six samples. Frame 1: 20000 + 0 + 15000 = 35000 clips to 32767,
		// and 100 + 200 + 15000 = 15300. Frame 2: -300 - 20 + 50 = -270 and 400 + 10 + 50 = 460.
		// Frame 3: -20000 - 15000 - 5000 = -40000 clips to -32768, and 0 + 0 - 5000 = -5000.
		assertEquals(6, stereo.length);
		assertEquals(32767, stereo[0]);
		assertEquals(15300, stereo[1]);
		assertEquals(-270, stereo[2]);
		assertEquals(460, stereo[3]);
		assertEquals(-32768, stereo[4]);
		assertEquals(-5000, stereo[5]);
	}

	@Test
	public void passesOtherAudioThrough() throws Exception {
		DownmixAudioProcessor disabled = new DownmixAudioProcessor();
		// Disabled at configure, the processor reports NOT_SET, and all six queued samples still
		// come out.
		assertEquals(AudioProcessor.AudioFormat.NOT_SET, disabled.configure(new AudioProcessor.AudioFormat(48000, 6, PCM_16BIT)));
		assertEquals(6, output(disabled, pcm(1, 2, 3, 4, 5, 6)).length);

		DownmixAudioProcessor stereo = new DownmixAudioProcessor();
		stereo.setEnabled(true);
		stereo.configure(new AudioProcessor.AudioFormat(44100, 2, PCM_16BIT));
		short[] samples = output(stereo, pcm(11, -12, 13, -14));
		assertEquals(-14, samples[3]);
		assertEquals(4, samples.length);

		// Enabling and disabling only count from the next configure.
		disabled.setEnabled(true);
		assertEquals(6, output(disabled, pcm(1, 2, 3, 4, 5, 6)).length);
		DownmixAudioProcessor active = new DownmixAudioProcessor();
		active.setEnabled(true);
		active.configure(new AudioProcessor.AudioFormat(48000, 6, PCM_16BIT));
		active.setEnabled(false);
		// Disabling after configure still folds the single six-sample frame into two samples.
		assertEquals(2, output(active, pcm(1, 2, 3, 4, 5, 6)).length);
	}
}
