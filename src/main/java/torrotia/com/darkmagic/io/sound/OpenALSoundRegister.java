package torrotia.com.darkmagic.io.sound;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;

/**
 * Owns the OpenAL device and context and the loaded sounds, keyed by name.
 */
public class OpenALSoundRegister {

    private final Map<String, OpenALSoundInstance> registeredSounds = new HashMap<>();

    private long device;
    private long context;

    /**
     * Must run before any register, since loading a sound calls OpenAL.
     */
    public void init() {
        //Open a device from the default device specifier of the machine
        String defaultDeviceName = ALC10.alcGetString(0, ALC10.ALC_DEFAULT_DEVICE_SPECIFIER);
        device = ALC10.alcOpenDevice(defaultDeviceName);
        //Create a context and set it

        int[] attributes = {0};
        context = ALC10.alcCreateContext(device, attributes);
        ALC10.alcMakeContextCurrent(context);

        //Important! This line of code makes the sound work.
        ALCCapabilities alcCapabilities = ALC.createCapabilities(device);
        //Record our OpenAL capabilities as gathered above
        AL.createCapabilities(alcCapabilities);
    }

    public void register(String name, String path, int concurrentPlayCount) {
        OpenALSoundInstance sound = new OpenALSoundInstance(path, concurrentPlayCount);
        sound.load();

        // A second registration under the same name replaces the map entry.
        registeredSounds.put(name, sound);
    }

    public OpenALSoundInstance get(String name) {
        // Throws NullPointerException for a name that was never registered.
        return Objects.requireNonNull(registeredSounds.get(name));
    }

    public void destroy() {
        // Sounds are freed first, while their context still exists.
        registeredSounds.values().forEach(OpenALSoundInstance::destroy);
        ALC10.alcDestroyContext(context);
        ALC10.alcCloseDevice(device);
    }

}
