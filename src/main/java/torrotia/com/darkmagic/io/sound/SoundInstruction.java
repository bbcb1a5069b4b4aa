/*
 * What to do with an asset and at what unscaled volume; NOOP only changes volume.
 */
package torrotia.com.darkmagic.io.sound;

public interface SoundInstruction {

    enum Command {
        PLAY, LOOP, STOP, NOOP
    }

    SoundAsset getAsset();

    Command getCommand();

    float getVolume();

}
