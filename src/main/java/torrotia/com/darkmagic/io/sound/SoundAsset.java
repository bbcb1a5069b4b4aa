/*
 * Immutable description of one sound: its lookup name, file path, how many copies may play at
 * once, base volume, and whether music volume applies.
 */
package torrotia.com.darkmagic.io.sound;

public class SoundAsset {
    public final String name;
    public final String path;
    public final int concurrentPlayCount;
    public final float volume;
    public final boolean isMusic;

    public SoundAsset(String name, String path, int concurrentPlayCount, float volume, boolean isMusic) {
        this.name = name;
        this.path = path;
        this.concurrentPlayCount = concurrentPlayCount;
        this.volume = volume;
        this.isMusic = isMusic;
    }
}
