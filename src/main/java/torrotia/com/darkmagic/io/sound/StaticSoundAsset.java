/*
 * Fixed catalogue of music and sound effects, each built by asset() from a file name, a copy
 * count, a base volume and a music flag. Sounds are looked up by config.name, which is the file
 * name without its extension, not by the constant's name.
 */
package torrotia.com.darkmagic.io.sound;

import torrotia.com.darkmagic.GlobalConstants;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public enum StaticSoundAsset {

    // Music
    sundagsmorgon(asset("sundagsmorgon2.ogg", 1, 0.78f, true)),
    mirage(asset("mirage.ogg", 1, 0.8f, true)),
    sthans(asset("sthans_rev2.ogg", 1, 0.8f, true)),
    statelessness(asset("statelessness2.ogg", 1, 0.8f, true)),
    false_prophecy(asset("false_prophecy2.ogg", 1, 0.8f, true)),


    // Sound effects
    upgrade1(asset("upgrade1.ogg", 1, 1f, false)),
    upgrade2(asset("upgrade2.ogg", 1, 1f, false)),
    upgrade3(asset("upgrade3.ogg", 1, 1f, false)),
    upgrade4(asset("upgrade4.ogg", 1, 1f, false)),
    upgrade5(asset("mystic_pickup.ogg", 1, 1f, false)),

    menu5(asset("menu5clipped.ogg", 1, 1f, false)),

    /**
     * A count of 3 loads three source/buffer pairs, so three explosions can overlap before the
     * oldest source is started again.
     */
    explosion(asset("explosion0.ogg", 3, 0.65f, false)),
    release(asset("release.ogg", 3, 2f, false)),
    release2(asset("release2.ogg", 3, 0.5f, false)),
    release6(asset("release6.ogg", 2, 0.5f, false)),
    knock(asset("knock.ogg", 3, 2.5f, false)),
    hit(asset("hit.ogg", 3, 1.2f, false)),
    fall(asset("fall.ogg", 3, 0.6f, false)),
    magic2(asset("magic2.ogg", 3, 0.4f, false)),
    ;

    public final SoundAsset config;

    StaticSoundAsset(SoundAsset assetConfig) {
        this.config = assetConfig;
    }

    private static Map<String, SoundAsset> createMap() {
        return Arrays.stream(StaticSoundAsset.values()).collect(Collectors.toMap(a -> a.config.name, a -> a.config));
    }

    private static SoundAsset asset(String path, int concurrentPlayCount, float volume, boolean isMusic) {
        // Example: "release2.ogg" gives name "release2" and path SOUNDS_LOCATION followed by
        // "release2.ogg". The name is cut only at the last dot.
        return new SoundAsset(StringUtils.substringBeforeLast(path, "."), String.join("", GlobalConstants.SOUNDS_LOCATION, path), concurrentPlayCount, volume, isMusic);
    }
}
