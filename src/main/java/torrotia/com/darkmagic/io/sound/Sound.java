/*
 * Sound output that runs instructions and holds the master and music volumes.
 */
package torrotia.com.darkmagic.io.sound;

public interface Sound {

    void play(SoundInstruction instruction);

    void setMasterVolume(float volume);

    void setMusicVolume(float volume);

    float getMasterVolume();

}
