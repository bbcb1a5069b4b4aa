/*
 * Plays game sound through OpenAL. create() opens the audio device, loads every StaticSoundAsset
 * into the register and applies volumes. Each sound's gain is its own volume times the master
 * volume, and also times the music volume for music assets. Changing either setting re-applies
 * gains to all assets, while play() sets the gain from the instruction before acting on it.
 */
package torrotia.com.darkmagic.io.sound;

import java.util.stream.Stream;

public class OpenALSound implements Sound {

    public static OpenALSound create(float masterVolume, float musicVolume) {
        OpenALSound openALSound = new OpenALSound();

        openALSound.masterVolume = masterVolume;
        openALSound.musicVolume = musicVolume;
        // Must come before registering, since loading creates OpenAL buffers and sources that need
        // the context made current here.
        openALSound.soundRegister.init();

        Stream.of(StaticSoundAsset.values()).forEach(asset -> {
            openALSound.soundRegister.register(asset.config.name, asset.config.path, asset.config.concurrentPlayCount);
        });

        openALSound.updateVolumes();

        return openALSound;
    }

    private float masterVolume = 1.0f;
    private float musicVolume = 1.0f;

    private final OpenALSoundRegister soundRegister = new OpenALSoundRegister();

    public void destroy() {
        soundRegister.destroy();
    }

    public void setMasterVolume(float volume) {
        this.masterVolume = volume;
        updateVolumes();
    }

    public void setMusicVolume(float volume) {
        this.musicVolume = volume;
        updateVolumes();
    }

    private void updateVolumes() {
        Stream.of(StaticSoundAsset.values()).forEach(asset -> {
            // get throws if a name was never registered, which cannot happen for the assets loaded
            // in create().
            soundRegister.get(asset.config.name).setVolume(gain(asset.config.volume, asset.config));
        });
    }

    private float gain(float volume, SoundAsset asset) {
        // Example: volume 0.8, master 0.5 and music 0.6 give 0.24 for a music asset and 0.4 for a
        // sound effect.
        return volume * masterVolume * (asset.isMusic ? musicVolume : 1.0f);
    }

    public float getMasterVolume() {
        return this.masterVolume;
    }

    public void play(SoundInstruction instruction) {
        OpenALSoundInstance sound = soundRegister.get(instruction.getAsset().name);
        // The instruction's volume stands in for the asset volume, so a music fade is heard.
        sound.setVolume(gain(instruction.getVolume(), instruction.getAsset()));
        switch (instruction.getCommand()) {
            case PLAY:
                sound.play();
                break;
            case LOOP:
                sound.loop();
                break;
            case STOP:
                sound.stop();
                break;
            // NOOP and any other command only set the volume above.
            default:
                // no action
        }
    }


}
