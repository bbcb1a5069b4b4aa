/*
 * Holds one audio file as several OpenAL source/buffer pairs so the same sound can overlap with
 * itself. load() decodes the Ogg Vorbis file once per pair, uploads the samples and attaches each
 * buffer to its own source. play() and loop() take the next source in round-robin order, while
 * stop(), setVolume() and destroy() act on all of them. load() must run before any playback call.
 */
package torrotia.com.darkmagic.io.sound;

import torrotia.com.avivutil.Require;
import torrotia.com.avivutil.Tuple;

import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.stb.STBVorbis;
import org.lwjgl.system.MemoryStack;

import static org.lwjgl.openal.AL10.AL_BUFFER;
import static org.lwjgl.openal.AL10.AL_FORMAT_MONO16;
import static org.lwjgl.openal.AL10.AL_FORMAT_STEREO16;
import static org.lwjgl.openal.AL10.AL_GAIN;
import static org.lwjgl.openal.AL10.AL_LOOPING;
import static org.lwjgl.openal.AL10.alBufferData;
import static org.lwjgl.openal.AL10.alDeleteBuffers;
import static org.lwjgl.openal.AL10.alDeleteSources;
import static org.lwjgl.openal.AL10.alGenBuffers;
import static org.lwjgl.openal.AL10.alGenSources;
import static org.lwjgl.openal.AL10.alSourcePlay;
import static org.lwjgl.openal.AL10.alSourceStop;
import static org.lwjgl.openal.AL10.alSourcef;
import static org.lwjgl.openal.AL10.alSourcei;
import static org.lwjgl.system.libc.LibCStdlib.free;

public class OpenALSoundInstance {

    private final String path;
    /**
     * Each Tuple holds a source id in a and its buffer id in b, with one entry per concurrent
     * play.
     */
    private final List<Tuple<Integer, Integer>> pointers = new ArrayList<>();
    /**
     * Index of the source the next play() or loop() will use; it wraps to 0.
     */
    private int nextPointer = 0;
    private final int concurrentPlayCount;

    public OpenALSoundInstance(String path, int concurrentPlayCount) {
        this.path = path;
        this.concurrentPlayCount = concurrentPlayCount;
    }

    public void load() {
        for (int i = 0; i < concurrentPlayCount; i++) {
            ShortBuffer rawAudioBuffer;
            int channels;
            int sampleRate;
            try (MemoryStack stack = MemoryStack.stackPush()) {
                IntBuffer channelsBuffer = stack.mallocInt(1);
                IntBuffer sampleRateBuffer = stack.mallocInt(1);

                // Decoding returns interleaved 16-bit samples and writes the channel count and
                // sample rate into the stack buffers, which are released when the try block ends.
                rawAudioBuffer = STBVorbis.stb_vorbis_decode_filename(path, channelsBuffer, sampleRateBuffer);
                //Retrieve the extra information that was stored in the buffers by the function
                Require.notNull(rawAudioBuffer);
                channels = channelsBuffer.get(0);
                sampleRate = sampleRateBuffer.get(0);
            }

            //Find the correct OpenAL format
            int format = -1;
            if (channels == 1) {
                format = AL_FORMAT_MONO16;
            } else if (channels == 2) {
                format = AL_FORMAT_STEREO16;
            }

            //Request space for the buffer
            int bufferPointer = alGenBuffers();
            //Send the data to OpenAL
            alBufferData(bufferPointer, format, rawAudioBuffer, sampleRate);
            //Free the memory allocated by STB
            free(rawAudioBuffer);

            //Request a source

            int sourcePointer = alGenSources();
            alSourcei(sourcePointer, AL_BUFFER, bufferPointer);

            pointers.add(Tuple.of(sourcePointer, bufferPointer));
        }
    }

    public void play() {
        int sourcePointer = nextPointer();
        // Looping is reset to 0 because loop() may have started this same source earlier in the
        // rotation.
        alSourcei(sourcePointer, AL_LOOPING, 0);
        alSourcePlay(sourcePointer);
    }

    public void loop() {
        int sourcePointer = nextPointer();
        alSourcei(sourcePointer, AL_LOOPING, 1);
        alSourcePlay(sourcePointer);
    }

    public void stop() {
        pointers.forEach(t -> {
            alSourceStop(t.a);
        });
    }

    public void destroy() {
        pointers.forEach(t -> {
            // Sources go first because OpenAL will not delete a buffer still attached to a source.
            alDeleteSources(t.a);
            alDeleteBuffers(t.b);
        });
    }

    public void setVolume(float volume) {
        pointers.forEach(t -> {
            alSourcef(t.a, AL_GAIN, volume);
        });
    }

    private int nextPointer() {
        // Example with three pairs: indices 0, 1 and 2 are handed out, then the counter reaches 3,
        // equals the size and wraps to 0. With no pairs loaded, get(0) throws
        // IndexOutOfBoundsException.
        Integer p = pointers.get(nextPointer++).a;
        if (nextPointer >= pointers.size()) {
            nextPointer = 0;
        }
        return p;
    }
}
