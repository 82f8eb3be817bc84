/*
 * Stand-in for a sound device, which these machines do not have. It is a Java Sound mixer provider
 * (registered in META-INF/services/javax.sound.sampled.spi.MixerProvider) with one mixer whose
 * SourceDataLines and Clips accept sampled audio in any format, take it at its real rate (a second
 * of sound takes a second) and discard it, so the program's sound code runs as with a sound card.
 */
package stub.sound;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider {

    static final Mixer.Info INFO = new Mixer.Info("Silent device", "stand-in",
        "no sound device: audio is taken at its rate and discarded", "1.0") { };
    static final SilentMixer MIXER = new SilentMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info.equals(INFO)) return MIXER;
        throw new IllegalArgumentException("no such mixer: " + info);
    }

    /** What lines have in common: open/close state, listeners, no controls. */
    abstract static class SilentLine implements Line {
        final Line.Info info;
        volatile boolean open;
        final List<LineListener> listeners = new CopyOnWriteArrayList<LineListener>();

        SilentLine(Line.Info info) {
            this.info = info;
        }

        public Line.Info getLineInfo() {
            return info;
        }

        public void open() throws LineUnavailableException {
            opened();
        }

        void opened() {
            if (open) return;
            open = true;
            MIXER.lines.add(this);
            event(LineEvent.Type.OPEN, 0);
        }

        public void close() {
            if (!open) return;
            open = false;
            MIXER.lines.remove(this);
            event(LineEvent.Type.CLOSE, 0);
        }

        public boolean isOpen() {
            return open;
        }

        /**
         * Every control query comes back empty here, so code that sets gain, volume or mute finds
         * no control to use, whereas lines opened on a real sound card in the JDK usually offer
         * such controls.
         */
        public Control[] getControls() {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type control) {
            return false;
        }

        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException("unsupported control type: " + control);
        }

        public void addLineListener(LineListener listener) {
            listeners.add(listener);
        }

        public void removeLineListener(LineListener listener) {
            listeners.remove(listener);
        }

        void event(LineEvent.Type type, long position) {
            LineEvent ev = new LineEvent(this, type, position);
            for (LineListener l : listeners) l.update(ev);
        }
    }

    /** The mixer: any number of source lines, no target lines. */
    static class SilentMixer extends SilentLine implements Mixer {
        static final AudioFormat[] FORMATS = {
            format(AudioFormat.Encoding.PCM_SIGNED, false), format(AudioFormat.Encoding.PCM_SIGNED, true),
            format(AudioFormat.Encoding.PCM_UNSIGNED, false), format(AudioFormat.Encoding.PCM_UNSIGNED, true)};
        final List<Line> lines = new CopyOnWriteArrayList<Line>();

        SilentMixer() {
            super(new Line.Info(Mixer.class));
        }

        static AudioFormat format(AudioFormat.Encoding encoding, boolean bigEndian) {
            int any = AudioSystem.NOT_SPECIFIED;
            return new AudioFormat(encoding, any, any, any, any, any, bigEndian);
        }

        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        public Line.Info[] getSourceLineInfo() {
            int any = AudioSystem.NOT_SPECIFIED;
            return new Line.Info[] {new DataLine.Info(SourceDataLine.class, FORMATS, any, any),
                new DataLine.Info(Clip.class, FORMATS, any, any)};
        }

        /**
         * No target lines are offered, so audio capture is not available from this mixer, unlike a
         * sound card with an input.
         */
        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[0];
        }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return new Line.Info[0];
        }

        public boolean isLineSupported(Line.Info info) {
            Class<?> c = info.getLineClass();
            return c.isAssignableFrom(SilentSourceLine.class) || c.isAssignableFrom(SilentClip.class);
        }

        public Line getLine(Line.Info info) throws LineUnavailableException {
            AudioFormat format = null;
            if (info instanceof DataLine.Info && ((DataLine.Info) info).getFormats().length > 0)
                format = ((DataLine.Info) info).getFormats()[0];
            Class<?> c = info.getLineClass();
            if (c.isAssignableFrom(SilentSourceLine.class)) return new SilentSourceLine(info, format);
            if (c.isAssignableFrom(SilentClip.class)) return new SilentClip(info, format);
            throw new IllegalArgumentException("line not supported: " + info);
        }

        public int getMaxLines(Line.Info info) {
            return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
        }

        public Line[] getSourceLines() {
            return lines.toArray(new Line[0]);
        }

        public Line[] getTargetLines() {
            return new Line[0];
        }

        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("synchronization not supported");
        }

        public void unsynchronize(Line[] lines) {
            throw new IllegalArgumentException("synchronization not supported");
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }

        public void open() {
            opened();
        }
    }

    /** What data lines have in common: format, start/stop, position. */
    abstract static class SilentDataLine extends SilentLine implements DataLine {
        AudioFormat format;
        int bufferSize;
        volatile boolean running;

        SilentDataLine(Line.Info info, AudioFormat format) {
            super(info);
            this.format = format;
        }

        /** frames per second */
        double rate() {
            return format.getFrameRate() > 0 ? format.getFrameRate() : format.getSampleRate();
        }

        public AudioFormat getFormat() {
            return format;
        }

        public int getBufferSize() {
            return bufferSize;
        }

        public boolean isRunning() {
            return running;
        }

        public int getFramePosition() {
            return (int) getLongFramePosition();
        }

        public long getMicrosecondPosition() {
            return (long) (getLongFramePosition() * 1000000L / rate());
        }

        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }
    }

    /** A line the program writes to; written frames are consumed at the format's frame rate. */
    static class SilentSourceLine extends SilentDataLine implements SourceDataLine {
        long written;
        long basePosition;
        long runningSince;

        SilentSourceLine(Line.Info info, AudioFormat format) {
            super(info, format);
        }

        public void open(AudioFormat format, int bufferSize) {
            this.format = format;
            int frame = Math.max(1, format.getFrameSize());
            this.bufferSize = bufferSize > 0 ? bufferSize - bufferSize % frame : (int) rate() / 2 * frame;
            written = basePosition = 0;
            opened();
        }

        public void open(AudioFormat format) {
            open(format, AudioSystem.NOT_SPECIFIED);
        }

        public void open() throws LineUnavailableException {
            if (format == null) throw new LineUnavailableException("no audio format given");
            open(format);
        }

        public synchronized long getLongFramePosition() {
            if (!running) return basePosition;
            long played = (long) ((System.nanoTime() - runningSince) / 1e9 * rate());
            return Math.min(written, basePosition + played);
        }

        public synchronized void start() {
            if (running) return;
            basePosition = getLongFramePosition();
            runningSince = System.nanoTime();
            running = true;
            event(LineEvent.Type.START, basePosition);
        }

        public synchronized void stop() {
            if (!running) return;
            basePosition = getLongFramePosition();
            running = false;
            event(LineEvent.Type.STOP, basePosition);
        }

        int frameSize() {
            return Math.max(1, format.getFrameSize());
        }

        /** Blocks while the line's buffer is full, as a sound card's line does. */
        public int write(byte[] b, int off, int len) {
            if (len % frameSize() != 0)
                throw new IllegalArgumentException("not a whole number of frames: " + len);
            int frames = len / frameSize();
            while (open && (written + frames - getLongFramePosition()) * frameSize() > bufferSize
                    && written > getLongFramePosition())
                pause();
            if (!open) return 0;
            synchronized (this) {
                if (running && getLongFramePosition() >= written) {
                    // the line ran dry: playing resumes from now
                    basePosition = written;
                    runningSince = System.nanoTime();
                }
                written += frames;
            }
            return len;
        }

        public void drain() {
            while (open && running && getLongFramePosition() < written) pause();
        }

        public synchronized void flush() {
            basePosition = getLongFramePosition();
            runningSince = System.nanoTime();
            written = basePosition;
        }

        public int available() {
            return bufferSize - (int) (written - getLongFramePosition()) * frameSize();
        }

        public boolean isActive() {
            return running && getLongFramePosition() < written;
        }

        public void close() {
            stop();
            super.close();
        }
    }

    /** A clip: the whole sound is given at once; started, it runs to its end. */
    static class SilentClip extends SilentDataLine implements Clip {
        byte[] data = new byte[0];
        volatile double position;

        SilentClip(Line.Info info, AudioFormat format) {
            super(info, format);
        }

        public void open() {
            throw new IllegalArgumentException("a clip is opened with its audio data");
        }

        public void open(AudioFormat format, byte[] data, int offset, int bufferSize) {
            this.format = format;
            this.data = new byte[bufferSize - bufferSize % Math.max(1, format.getFrameSize())];
            System.arraycopy(data, offset, this.data, 0, this.data.length);
            this.bufferSize = this.data.length;
            position = 0;
            opened();
        }

        public void open(AudioInputStream stream) throws IOException {
            byte[] bytes = stream.readAllBytes();
            open(stream.getFormat(), bytes, 0, bytes.length);
        }

        public int getFrameLength() {
            return data.length / Math.max(1, format.getFrameSize());
        }

        public long getMicrosecondLength() {
            return (long) (getFrameLength() * 1000000L / rate());
        }

        public void setFramePosition(int frames) {
            position = Math.max(0, Math.min(frames, getFrameLength()));
        }

        public void setMicrosecondPosition(long microseconds) {
            setFramePosition((int) (microseconds * rate() / 1000000));
        }

        /**
         * Looping is refused with an exception, whereas the Clip interface lets a clip replay
         * between its loop points the requested number of times.
         */
        public void setLoopPoints(int start, int end) {
            throw new UnsupportedOperationException("looping is not supported");
        }

        public void loop(int count) {
            throw new UnsupportedOperationException("looping is not supported");
        }

        public long getLongFramePosition() {
            return (long) position;
        }

        public synchronized void start() {
            if (running || !open) return;
            running = true;
            event(LineEvent.Type.START, getLongFramePosition());
            Thread player = new Thread(new Runnable() {
                public void run() {
                    play();
                }
            }, "silent clip");
            player.setDaemon(true);
            player.start();
        }

        /** Moves the position on at the frame rate until the end or stop(). */
        void play() {
            long last = System.nanoTime();
            while (running && open) {
                // The position moves on only once per pause of about 10 ms, so getFramePosition
                // rises in jumps of about a hundredth of a second's frames (roughly 441 frames at
                // 44100 Hz) rather than smoothly.
                pause();
                long now = System.nanoTime();
                double next = position + (now - last) / 1e9 * rate();
                last = now;
                if (next >= getFrameLength()) {
                    position = getFrameLength();
                    stop();
                    return;
                }
                position = next;
            }
        }

        public synchronized void stop() {
            if (!running) return;
            running = false;
            event(LineEvent.Type.STOP, getLongFramePosition());
        }

        public void drain() {
            while (open && running) pause();
        }

        public void flush() {
        }

        public int available() {
            return 0;
        }

        public boolean isActive() {
            return running;
        }

        public void close() {
            stop();
            super.close();
        }
    }

    static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

}
