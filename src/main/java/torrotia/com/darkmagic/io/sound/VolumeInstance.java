/*
 * Immutable holder of an identifier, a base volume and a music flag; only the identifier and base
 * volume have getters.
 */
package torrotia.com.darkmagic.io.sound;

public class VolumeInstance {

    private final String id;
    private final float base;
    private final boolean isMusic;


    public VolumeInstance(String id, float base, boolean isMusic) {
        this.id = id;
        this.base = base;
        this.isMusic = isMusic;
    }

    public String getId() {
        return id;
    }

    public float getBase() {
        return base;
    }

}
