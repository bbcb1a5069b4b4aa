/*
 * Immutable SoundInstruction that carries an asset, a command and the volume to use in place of
 * the asset's own, before master and music scaling.
 */
package torrotia.com.darkmagic.io.sound;

public class SimpleSoundInstruction implements SoundInstruction {

    private final SoundAsset asset;
    private final SoundInstruction.Command command;
    /**
     * Unscaled level; OpenALSound multiplies it by the master and, for music, the music volume.
     */
    private final float volume;

    public SimpleSoundInstruction(SoundAsset asset, SoundInstruction.Command command, float volume) {
        this.asset = asset;
        this.command = command;
        this.volume = volume;
    }

    public SoundAsset getAsset() {
        return asset;
    }

    public SoundInstruction.Command getCommand() {
        return command;
    }

    @Override
    public float getVolume() {
        return this.volume;
    }
}
